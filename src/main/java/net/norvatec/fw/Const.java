package net.norvatec.fw;

/**
 * Framework switches.
 */
public final class Const {
	/** Keeps @InjectAutoSave fields across a recreation of BaseActivity and BaseFragment. */
	public static boolean auto_save = true;
}
