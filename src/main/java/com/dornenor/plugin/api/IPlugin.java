package com.dornenor.plugin.api;

/**
 * A loaded plug-in.
 */
public interface IPlugin {
}
