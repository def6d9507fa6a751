/*
 * Checks that text typed in KeyboardActivity reaches the TvStandIn's keyboard through the handler
 * class chosen from the keyboard state the TV reports. keyboardOpenedByTv makes the TV open its
 * keyboard, waits for the keyboard screen, shows it through next and returns an InputConnection
 * from the txtInput field. Tests then commit and delete text through that connection as an input
 * method would. Results are read from tv.typed, from the key codes, or from the raw keyboard XML
 * commands the TV received.
 */
package com.smart.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.ElneRix.R;
import com.smart.remote.AppTestSupport;
import com.smart.remote.keyboard.HTMLKeyboardHandler;
import com.smart.remote.keyboard.UnknownKeyboardHandler;
import com.smart.remote.keyboard.WidgetKeyboardHandler;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tvstandin.TvStandIn;

/** Typing on the TV's keyboard from the keyboard tab. */
public class KeyboardActivityTest extends RemoteTestBase {

	@Test
	public void typingReachesTheTvKeyboard() throws Exception {
		FullLayoutActivity full = openRemote(new TvStandIn(TvStandIn.Model.MB90, "127.0.0.2"));
		// Keyboard state 1 from an MB90 must give a WidgetKeyboardHandler.
		InputConnection ime = keyboardOpenedByTv(1, WidgetKeyboardHandler.class);
		for (String c : new String[] { "H", "i", "y", "a" }) {
			ime.commitText(c, 1);
			// Each character is awaited before the next one is committed, so the TV's text grows
			// one character at a time.
			AppTestSupport.await("typed " + c, () -> tv.typed.toString().endsWith(c));
		}
		ime.deleteSurroundingText(1, 0);
		AppTestSupport.await("deleted", () -> tv.typed.toString().equals("Hiy"));
		// Two characters deleted in one call must both reach the TV, leaving only H of Hiy.
		ime.deleteSurroundingText(2, 0);
		AppTestSupport.await("two deleted at once", () -> tv.typed.toString().equals("H"));
		// Clears the commands so that keys(1) later sees only the key the Done action sends.
		tv.clearCommands();
		ime.commitText("\u0436", 1);
		assertEquals(app.getString(R.string.special_character_error), ShadowToast.getTextOfLatestToast());
		// The character the widget handler refuses is not kept: the field still holds its leading
		// zero-width space and H.
		assertEquals("\u200BH", ((EditText) shown.get().findViewById(R.id.txtInput)).getText().toString());
		ime.performEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Arrays.asList("10"), keys(1));
		// Done sends one key code and shows the full remote again, and next must return the same
		// FullLayoutActivity instance that was opened first.
		assertEquals(full, next(FullLayoutActivity.class));
	}

	/** A word typed quickly reaches the TV in order, on MB90 and on a DIAL model. */
	@Test
	public void aWordTypedQuicklyArrivesInOrder() throws Exception {
		// The two models run in turn, with tearDown and setUp between them, so each starts from
		// reset shared state.
		for (TvStandIn.Model model : new TvStandIn.Model[] { TvStandIn.Model.MB90, TvStandIn.Model.MB100 }) {
			openRemote(new TvStandIn(model, "127.0.0.2"));
			keyboardOpenedByTv(1, WidgetKeyboardHandler.class);
			// the screen hands the handler its text after each character typed
			String word = "remotecontrol";
			// Each call hands the handler the whole text so far, prefixed with the field's
			// zero-width space; the TV must end with the word exactly once, so only each new
			// character may reach it.
			for (int i = 1; i <= word.length(); i++) {
				((KeyboardActivity) shown.get()).getKeyboardHandler().sendMessageToTV("\u200B" + word.substring(0, i));
			}
			AppTestSupport.await("typed", () -> tv.typed.length() == word.length());
			assertEquals(model.toString(), word, tv.typed.toString());
			tearDown();
			setUp();
		}
		// with no TV selected, a character typed is refused
		Field selected = VSSuperTVCommunicator.class.getDeclaredField("selectedTV");
		selected.setAccessible(true);
		selected.set(null, null);
		KeyboardActivity alone = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
		ime(alone).commitText("a", 1);
		// Only the zero-width space remains: the typed a is not kept.
		assertEquals("\u200B", ((EditText) alone.findViewById(R.id.txtInput)).getText().toString());
	}

	/** MB100: the handler follows the TV's keyboard; each sends in its own way. */
	@Test
	public void eachKeyboardHandlerSends() throws Exception {
		openRemote(new TvStandIn(TvStandIn.Model.MB100, "127.0.0.2")).findViewById(R.id.keyboard_button).performClick();
		KeyboardActivity keyboard = next(KeyboardActivity.class);
		// An MB100 whose keyboard state has not been reported yet gives an UnknownKeyboardHandler,
		// which still sends a character's code, 97 for a.
		assertTrue(keyboard.getKeyboardHandler() instanceof UnknownKeyboardHandler);
		ime(keyboard).commitText("a", 1);
		sent("value='97'");

		// State 2 switches to the HTML handler; with it, a delete sends key value 1054 instead of
		// a character code.
		InputConnection ime = keyboardOpenedByTv(2, HTMLKeyboardHandler.class);
		ime.commitText("b", 1);
		sent("value='98'");
		ime.deleteSurroundingText(1, 0);
		sent("value='1054'");

		// The widget handler on MB100 sends the character the MB90 field refused.
		keyboardOpenedByTv(1, WidgetKeyboardHandler.class).commitText("\u0436", 1);
		sent("value='1078'");
	}

	/**
	 * Makes the TV report a keyboard state, waits for the app to start a screen, and requires it
	 * to be a KeyboardActivity using the given handler class.
	 */
	InputConnection keyboardOpenedByTv(int state, Class<?> handler) {
		tv.keyboard(state);
		AppTestSupport.await("the keyboard tab", () -> shadowOf(app).peekNextStartedActivity() != null);
		KeyboardActivity keyboard = next(KeyboardActivity.class);
		assertEquals(handler, keyboard.getKeyboardHandler().getClass());
		return ime(keyboard);
	}

	static InputConnection ime(KeyboardActivity keyboard) {
		// A fresh InputConnection from txtInput, the path an input method takes to edit the field.
		return keyboard.findViewById(R.id.txtInput).onCreateInputConnection(new EditorInfo());
	}

	void sent(String part) throws InterruptedException {
		// Waits up to 5000 ms for a TV command that starts with the keyboard XML prefix followed
		// by the given key attribute; a null result fails with the part as the message.
		assertTrue(part, tv.waitFor("keyboard " + "<?xml version=\"1.0\" ?><keyboard><key " + part, 5000) != null);
	}
}
