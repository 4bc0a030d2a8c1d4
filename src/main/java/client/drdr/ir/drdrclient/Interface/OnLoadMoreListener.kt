/*
 * Declares a single no-argument callback, onLoadMore, which any caller can implement and invoke.
 */
package client.drdr.ir.drdrclient.Interface

interface OnLoadMoreListener {
    fun onLoadMore()
}
