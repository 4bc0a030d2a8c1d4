package client.drdr.ir.drdrclient.utils

object ComeAndEatIt {

    /**
     * The delimiter between the two parts of Configs.getIVSK(); used as a regex by split.
     */
    fun computeDD(): String = "#" + 3 * 1111 + "#"
}
