/*
 * Tests MirBuildParameters by behaviour: a constructor check that fires only under either mode
 * property, incomplete and incompleteConstant returning the value or throwing the exception
 * matching the reason, withReferenceSubstitute matching copy, and the presets matching hand-built
 * values. withOnly clears both mode properties, sets at most one, and restores them, so
 * mode-dependent checks must run inside it.
 */
package org.ixbetec.lang.core.mir

import org.ixbetec.lang.core.mir.MirBuildParameters.Companion.forBorrowChecker
import org.ixbetec.lang.core.mir.MirBuildParameters.Companion.forLldbEvaluation
import org.ixbetec.lang.core.mir.MirBuildParameters.Companion.ideal
import org.ixbetec.lang.core.mir.pass.MirPassLowerIntrinsics
import org.ixbetec.lang.core.mir.pass.MirPassRemoveCleanup
import org.ixbetec.lang.core.psi.RsDebuggerExpressionCodeFragment
import org.ixbetec.lang.core.psi.ext.RsInferenceContextOwner
import org.ixbetec.lang.core.thir.ThirBuildException
import org.ixbetec.lang.core.thir.ThirBuildIncompleteReason
import kotlin.test.*

class MirBuildParametersTest {
    // Kept as fields so assertSame can confirm the thrown exception carries this exact instance.
    private val thir = ThirBuildIncompleteReason("thir")
    private val mir = MirBuildIncompleteReason("mir")

    // Varies only the last two flags; the first three stay false, true, false.
    private fun build(allowIncomplete: Boolean, allowIncompleteConstants: Boolean) =
        MirBuildParameters(false, true, false, allowIncomplete, allowIncompleteConstants)

    private fun withOnly(property: String?, block: () -> Unit) {
        // clearProperty returns the prior value, so this unsets both and records them; null means
        // unset.
        val saved = listOf("idea.is.unit.test", "idea.is.internal").associateWith { System.clearProperty(it) }
        property?.let { System.setProperty(it, "true") }
        try {
            block()
        } finally {
            // Runs in finally so a failed assertion leaks no mode into other tests.
            saved.forEach { (name, value) -> if (value == null) System.clearProperty(name) else System.setProperty(name, value) }
        }
    }

    @Test
    fun `flag check runs only in unit test mode or internal builds`() {
        withOnly("idea.is.unit.test") {
            // In unit test mode, allowing incomplete builds but not incomplete constants fails at
            // construction; allowing both passes.
            assertFailsWith<AssertionError> { build(true, false) }
            build(true, true)
        }
        withOnly("idea.is.internal") { assertFailsWith<AssertionError> { build(true, false) } }
        // With neither property set, the same flags construct without error.
        withOnly(null) { build(true, false) }
    }

    @Test
    fun `incomplete returns the value when allowed and throws the given reason otherwise`() {
        assertEquals(1, build(true, true).incomplete(1, thir))
        assertEquals(1, build(true, true).incomplete(1, mir))
        // When not allowed, the exception type follows the reason: THIR or MIR.
        assertSame(thir, assertFailsWith<ThirBuildException> { ideal.incomplete(1, thir) }.reason)
        assertSame(mir, assertFailsWith<MirBuildException> { ideal.incomplete(1, mir) }.reason)
    }

    @Test
    fun `incompleteConstant follows allowIncompleteConstants`() {
        assertEquals(1, forBorrowChecker.incompleteConstant(1, thir))
        assertEquals(1, forBorrowChecker.incompleteConstant(1, mir))
        // forBorrowChecker permits incomplete constants only; plain incomplete still throws.
        assertFailsWith<ThirBuildException> { forBorrowChecker.incomplete(1, thir) }
        assertFailsWith<ThirBuildException> { ideal.incompleteConstant(1, thir) }
        assertFailsWith<MirBuildException> { ideal.incompleteConstant(1, mir) }
    }

    @Test
    fun `withReferenceSubstitute keeps every other setting`() {
        val substitute = MirBuildParameters.ReferenceSubstitute(RsDebuggerExpressionCodeFragment(), emptySet())
        val original = MirBuildParameters(true, false, true, true, true)
        assertEquals(original.copy(referenceSubstitute = substitute), original.withReferenceSubstitute(substitute))
        val lldb = forLldbEvaluation(RsDebuggerExpressionCodeFragment(), TargetProcessParams())
        assertEquals(lldb.copy(referenceSubstitute = substitute), lldb.withReferenceSubstitute(substitute))
        assertEquals(forBorrowChecker.copy(referenceSubstitute = substitute), forBorrowChecker.withReferenceSubstitute(substitute))
    }

    @Test
    fun presets() {
        assertEquals(build(false, false), ideal)
        // The borrow-checker preset adds non-unwinding drops and a single RemoveCleanup pass.
        val borrowChecker = build(false, true).copy(nonUnwindingDrops = true, passes = listOf(MirPassRemoveCleanup))
        assertEquals(borrowChecker, forBorrowChecker)
        val target = TargetProcessParams()
        val lldb = ideal.copy(checkOverflow = false, allowMissingDropBlocks = false, doNotDropArguments = true,
            targetParams = target, passes = listOf(MirPassLowerIntrinsics))
        assertEquals(lldb, forLldbEvaluation(RsDebuggerExpressionCodeFragment(), target))
        // doNotDropArguments is set for the debugger code fragment but not for another
        // RsInferenceContextOwner.
        assertFalse(forLldbEvaluation(object : RsInferenceContextOwner {}, target).doNotDropArguments)
    }
}
