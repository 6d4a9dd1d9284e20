package org.ixbetec.lang.core.psi

import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.RsInferenceContextOwner

interface RsPatBinding : RsElement

/** Plain stand-in for the caller's debugger expression fragment. */
class RsDebuggerExpressionCodeFragment : RsInferenceContextOwner
