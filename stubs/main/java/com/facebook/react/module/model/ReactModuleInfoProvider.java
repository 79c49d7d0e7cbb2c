package com.facebook.react.module.model;

/**
 * Stand-in for React Native's ReactModuleInfoProvider (stubs/): this host reads no module infos.
 */
public interface ReactModuleInfoProvider {
}
