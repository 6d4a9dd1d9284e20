package org.ixbetec.lang.core.psi.ext

/** Implemented by the caller's syntax tree. */
interface RsElement

interface RsInferenceContextOwner : RsElement
