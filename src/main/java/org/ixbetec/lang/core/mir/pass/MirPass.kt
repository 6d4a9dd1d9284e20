package org.ixbetec.lang.core.mir.pass

/** Passes named by the presets; nothing here runs them. */
interface MirPass

/**
 * Each pass is an object, so it is a single instance and lists of passes compare equal.
 */
object MirPassRemoveCleanup : MirPass

object MirPassLowerIntrinsics : MirPass
