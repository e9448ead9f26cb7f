{"data":[{"name":"yuhe","access":"1"}]}
