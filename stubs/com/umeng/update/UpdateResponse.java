/*
 * Stand-in for the update service's answer (not the SDK): the stand-in never offers an update, so
 * it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
