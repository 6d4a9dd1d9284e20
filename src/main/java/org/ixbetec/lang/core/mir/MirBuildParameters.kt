/*
 * Holds the flags that control how MIR is built and decides whether an incomplete body or constant
 * is tolerated or raises an exception. Builders call the incomplete and incompleteConstant helpers
 * at each gap and get back their fallback value or a ThirBuildException or MirBuildException,
 * depending on the matching flag. The companion object supplies presets for the ideal,
 * borrow-checker and LLDB-evaluation uses.
 */
package org.ixbetec.lang.core.mir

import org.ixbetec.lang.core.mir.pass.MirPass
import org.ixbetec.lang.core.mir.pass.MirPassLowerIntrinsics
import org.ixbetec.lang.core.mir.pass.MirPassRemoveCleanup
import org.ixbetec.lang.core.psi.RsDebuggerExpressionCodeFragment
import org.ixbetec.lang.core.psi.RsPatBinding
import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.RsInferenceContextOwner
import org.ixbetec.lang.core.thir.ThirBuildException
import org.ixbetec.lang.core.thir.ThirBuildIncompleteReason
import org.ixbetec.openapiext.isInternal
import org.ixbetec.openapiext.isUnitTestMode

/**
 * The defaulted parameters let the presets pass only the flags that differ.
 */
data class MirBuildParameters(
    val skipMatch: Boolean,
    val checkOverflow: Boolean,
    val allowTerminatorUnwindErrors: Boolean,
    val allowIncomplete: Boolean,
    val allowIncompleteConstants: Boolean,
    val allowMissingDropBlocks: Boolean = true,
    val doNotDropArguments: Boolean = false,
    val targetParams: TargetProcessParams = TargetProcessParams.DEFAULT,
    val referenceSubstitute: ReferenceSubstitute? = null,
    val nonUnwindingDrops: Boolean = false,
    val passes: List<MirPass> = emptyList(),
) {
    data class ReferenceSubstitute(
        val referenceElement: RsElement,
        val references: Set<RsPatBinding>,
    )

    /**
     * Returns t unchanged when allowIncomplete is true; otherwise it throws with the reason, so a
     * strict build aborts at the first gap.
     */
    inline fun <T> incomplete(t: T, reason: ThirBuildIncompleteReason): T =
        if (allowIncomplete) t else throw ThirBuildException(reason)

    init {
        /**
         * The invariant is checked only in unit-test or internal mode, so elsewhere an
         * inconsistent combination is accepted silently.
         */
        if (isUnitTestMode || isInternal) {
            // Allowing incomplete bodies requires allowing incomplete constants too
            if (allowIncomplete && !allowIncompleteConstants) {
                throw AssertionError("Assertion failed")
            }
        }
    }

    /**
     * Arguments are passed by position in declaration order, so a newly added constructor
     * parameter must be inserted here at the same position.
     */
    fun withReferenceSubstitute(referenceSubstitute: ReferenceSubstitute): MirBuildParameters =
        MirBuildParameters(
            skipMatch,
            checkOverflow,
            allowTerminatorUnwindErrors,
            allowIncomplete,
            allowIncompleteConstants,
            allowMissingDropBlocks,
            doNotDropArguments,
            targetParams,
            referenceSubstitute,
            nonUnwindingDrops,
            passes,
        )

    inline fun <T> incomplete(t: T, reason: MirBuildIncompleteReason): T =
        if (allowIncomplete) t else throw MirBuildException(reason)

    /**
     * This is gated on allowIncompleteConstants, so forBorrowChecker accepts incomplete constants
     * but still rejects incomplete bodies.
     */
    inline fun <T> incompleteConstant(t: T, reason: ThirBuildIncompleteReason): T =
        if (allowIncompleteConstants) t else throw ThirBuildException(reason)

    inline fun <T> incompleteConstant(t: T, reason: MirBuildIncompleteReason): T =
        if (allowIncompleteConstants) t else throw MirBuildException(reason)

    companion object {
        // No incompleteness is tolerated and overflow checks are on; the remaining fields keep
        // their defaults.
        val ideal: MirBuildParameters = MirBuildParameters(false, true, false, false, false)
        // Drops are non-unwinding and the only pass is MirPassRemoveCleanup.
        val forBorrowChecker: MirBuildParameters = MirBuildParameters(
            false, true, false,
            allowIncomplete = false,
            allowIncompleteConstants = true,
            nonUnwindingDrops = true,
            passes = listOf(MirPassRemoveCleanup)
        )
        // Overflow checks are off, missing drop blocks are rejected, and arguments are not dropped
        // when the owner is a debugger expression fragment.
        fun forLldbEvaluation(owner: RsInferenceContextOwner, targetParams: TargetProcessParams): MirBuildParameters = MirBuildParameters(
            false, false, false,
            allowIncomplete = false,
            allowIncompleteConstants = false,
            allowMissingDropBlocks = false,
            doNotDropArguments = owner is RsDebuggerExpressionCodeFragment,
            targetParams = targetParams,
            passes = listOf(MirPassLowerIntrinsics)
        )
    }
}
