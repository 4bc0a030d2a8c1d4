// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), not served by any registry:
// ISupportFragment, the type showHideFragment and loadMultipleRootFragment take.
package me.yokeyword.fragmentation;

/**
 * Empty in this stub, while the library's interface declares the fragment's navigation and
 * lifecycle callbacks.
 */
public interface ISupportFragment {
}
