package com.dornenor.yhmedia.player;

/**
 * Loads a native library by name. Both declared failures are unchecked.
 */
public interface YhLibLoader {
    /**
     * 加载指定的so库
     * @param libName so库名
     * @exception UnsatisfiedLinkError so库加载失败异常
     * @exception SecurityException 加载so库时可能出现的安全异常
     */
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
