package com.dornenor.plugin.api;

import java.io.Serializable;

/**
 * An item of data that a plug-in hands to its screen; it travels through Bundles.
 */
public interface IData extends Serializable {
}
