/*
 * Drives the password-mask Ant task and its Swing dialog by filling the field and pressing OK from
 * code. answer starts a daemon thread before the task runs, finds the showing dialog and feeds it
 * entries on the event thread, while the test thread blocks in the task until the dialog is
 * answered. The field openAfterFirst carries what the helper saw back to the test thread. The test
 * timeouts bound the dialog search, which has no limit of its own.
 */
package com.esri.arcgis.util.ant.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.esri.arcgis.util.security.Cryptographer;

/** Opens the password dialog (needs a display, e.g. xvfb-run) and answers it as a user would. */
public class PasswordMaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Volatile because the helper thread writes it and the test thread reads it.
	 */
	private volatile boolean openAfterFirst;

	/**
	 * Polls every 50 ms with no limit; the test timeout ends a test whose dialog never shows.
	 */
	private static PasswordMaskDialog dialog() throws InterruptedException {
		while (true) {
			for (Window w : Window.getWindows())
				if (w instanceof PasswordMaskDialog && w.isShowing())
					return (PasswordMaskDialog) w;
			Thread.sleep(50);
		}
	}

	/** Types each entry into the dialog and presses OK, noting whether it stayed open after the first. */
	private void answer(final String... entries) {
		// The answers must come from a thread started before the task call, since that call
		// returns only after the dialog is answered.
		Thread t = new Thread(() -> {
			try {
				PasswordMaskDialog d = dialog();
				for (int i = 0; i < entries.length; i++) {
					String e = entries[i];
					// Typing and clicking run on the event thread and finish before the next
					// entry, so isShowing is read after OK was handled.
					SwingUtilities.invokeAndWait(() -> { d.passwordField.setText(e); d.okButton.doClick(); });
					if (i == 0)
						openAfterFirst = d.isShowing();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread still waiting on a dialog can't keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	private Project mask(String attributes) throws Exception {
		return AntTasksTest.run(tmp.getRoot(), "pwd", PasswordMask.class.getName(), "<pwd addproperty='pw' " + attributes + "/>");
	}

	@Test(timeout = 15000)
	public void passwordMaskSetsEncryptedPasswordAndRefusesBlank() throws Exception {
		answer("", "secret");
		Project p = mask("allowblank='false'");
		// With allowblank false, the blank first entry is refused and the dialog stays open for
		// the second.
		assertTrue(openAfterFirst);
		assertEquals(new Cryptographer().encrypt("secret"), p.getProperty("pw"));
	}

	@Test(timeout = 15000)
	public void passwordMaskKeepsPlainPasswordWhenEncryptionIsOff() throws Exception {
		answer("plain");
		assertEquals("plain", mask("encryptpassword='false'").getProperty("pw"));
	}

	@Test(timeout = 15000)
	public void dialogMainAcceptsBlankPassword() throws Exception {
		// password is static, so it is cleared first, and the check then sees only what this
		// dialog stored.
		PasswordMask.password = null;
		PasswordMaskDialog.main(new String[0]);
		PasswordMaskDialog d = dialog();
		SwingUtilities.invokeAndWait(() -> { d.passwordField.setText(""); d.okButton.doClick(); });
		assertFalse(d.isShowing());
		assertEquals("", PasswordMask.password);
	}

	@Test(timeout = 15000)
	public void passwordMaskFailsTheBuildWhenTheValueCannotBeSet() throws Exception {
		answer("secret");
		try {
			// Without addproperty the task has nowhere to put the value and must fail the build.
			AntTasksTest.run(tmp.getRoot(), "pwd", PasswordMask.class.getName(), "<pwd/>");
			fail();
		} catch (BuildException e) {
		}
	}
}
