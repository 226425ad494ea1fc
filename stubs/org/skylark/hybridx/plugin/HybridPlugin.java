// Stand-in for the hybrid container's plugin contract (the container itself is not served).
package org.skylark.hybridx.plugin;

/** A native module that a page reaches by its registered name. */
public interface HybridPlugin {

    void execute(PluginContext context, String action, String content);

    void destroy();
}
