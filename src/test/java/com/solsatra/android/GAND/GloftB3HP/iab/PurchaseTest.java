/*
 * Drives the game's purchase dialogs under Robolectric against a GameServer on loopback. Each test
 * calls GLGame's private ShowPurchaseDialog by reflection, waits for the dialog whose text it
 * expects, presses its buttons or list items, and reads the result bundle left in
 * PurchaseDialogTask.lastResult. The server's answers are switched mid-test (unpaid, pending,
 * paid, stopped) to steer the flow. result() takes and clears that bundle, so each outcome must be
 * read before the next one is awaited.
 */
package com.solsatra.android.GAND.GloftB3HP.iab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.solsatra.android.GAND.GloftB3HP.GLGame;
import com.solsatra.android.GAND.GloftB3HP.PurchaseDialogTask;
import com.solsatra.android.GAND.GloftB3HP.R;
import com.solsatra.android.GAND.GloftB3HP.host.GameServer;
import com.solsatra.android.GAND.GloftB3HP.host.Host;
import com.solsatra.android.GAND.GloftB3HP.installer.GameInstaller;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	private GameServer server;
	private GLGame game;
	/**
	 * Static so the static helpers can fill it, and kept after lastResult is cleared so a test can
	 * read other entries of the same bundle, as the first test reads the item id.
	 */
	private static Bundle last;

	@Before
	public void setUp() throws Exception
	{
		server = new GameServer(null);
		server.start();
		// Item 7 lists a single method, so buying it skips the payment-type list; item 8 lists
		// three, a stored card, and terms whose <price><currency> placeholders show as "$1.99".
		server.billingItems.put("7", "name=Extra balls\nprice=$0.99\nmethods=cc");
		server.billingItems.put("8", "name=Gold pack\nprice=$1.99\nmethods=boku,cc,paypal\ncard=Visa 1111\nterms=You pay <price><currency> on your phone bill.");
		// GameInstallerTest clears this flag to make a launch run the installer; it is set here
		// before launch.
		GameInstaller.sbStarted = true;
		BokuIABActivity.pollingActive = false;
		// The field is static, so a bundle left by an earlier test would satisfy result() at once.
		PurchaseDialogTask.lastResult = null;
		Host.device();
		game = Host.launch();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void creditCardPurchaseIsRefusedAsUnpaidRetriedAndNeedsTheNetwork() throws Exception
	{
		buy(7);
		button(dialog("Buy Extra balls for $0.99 with your credit card?"), DialogInterface.BUTTON_POSITIVE);
		// The server answers error=13 for any item not set paid, so confirming ends in the failure
		// dialog with result 2.
		Dialog failure = dialog("The purchase could not be completed");
		assertEquals(2, result());
		// The bundle carries the bought item's id as bytes, here "7".
		assertEquals("7", new String(last.getByteArray(InAppBilling.getStringEntry(0, 37))));

		// The failure's positive button offers the purchase again; declining that confirmation
		// reports 1.
		button(failure, DialogInterface.BUTTON_POSITIVE);
		button(dialog("Buy Extra balls for $0.99"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, result());

		// A stopped server and a missing active network both end in the same dialog.
		server.stop();
		buy(7);
		dialog("No connection to the store.").dismiss();
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		buy(7);
		dialog("No connection to the store.");
	}

	@Test
	public void paymentTypesLeadToTheirDialogsAndReportEachCancel() throws Exception
	{
		buy(8);
		dialog("How do you want to pay?").cancel();
		assertEquals(1, result());

		// The list order differs from the methods= order, so the app orders the types itself;
		// index 0 is Boku here.
		assertArrayEquals(new CharSequence[] { "Boku", "Paypal", "Credit card" }, choose(8, 0));
		dialog("You pay $1.99 on your phone bill.").cancel();
		assertEquals(1, result());
		choose(8, 0);
		button(dialog("You pay $1.99 on your phone bill."), DialogInterface.BUTTON_POSITIVE);
		button(dialog("Buy Gold pack for $1.99? It is charged to your phone bill."), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, result());
		choose(8, 1);
		// This dialog's Cancel is found by its text in the view tree rather than through
		// AlertDialog's buttons.
		click(dialog("You pay $1.99 on the store's secure page.").getWindow().getDecorView(), "Cancel");
		assertEquals(1, result());
		choose(8, 2);
		dialog("Enter your credit card on the store's secure page to pay $1.99.").cancel();
		assertEquals(1, result());

		// a card purchase that the store was set to have been paid
		server.setPaid("7");
		buy(7);
		button(dialog("Buy Extra balls"), DialogInterface.BUTTON_POSITIVE);
		dialog("Thank you: your item is ready.");
		assertEquals(0, result());

		// After a paid card purchase, the card= line appears as its own entry with an added "Add a
		// new credit card", so index 2 now picks the saved card and index 3 the secure page.
		assertArrayEquals(new CharSequence[] { "Boku", "Paypal", "Visa 1111", "Add a new credit card" }, choose(8, 2));
		dialog("Pay $1.99 with your card Visa 1111?").cancel();
		assertEquals(1, result());
		choose(8, 3);
		dialog("You pay $1.99 on the store's secure page.").cancel();
		assertEquals(1, result());
	}

	@Test
	public void pendingPurchaseIsAskedAgainUntilADayOldOrPaid() throws Exception
	{
		// The server now answers error=14 to each purchase request.
		server.purchasesPending = true;
		buy(7);
		button(dialog("Buy Extra balls"), DialogInterface.BUTTON_POSITIVE);
		long sent = System.nanoTime();
		purchaseRequests(2);
		// retryDelays holds milliseconds: the second request must come no sooner than
		// retryDelays[0] ms, times 1000000 in nanoseconds, after confirming.
		assertTrue(System.nanoTime() - sent >= BokuIABActivity.retryDelays[0] * 1000000L);
		// While the first request is pending, buying the same item shows its processing state
		// instead of a new confirmation.
		buy(7);
		dialog("Your purchase is being processed.\nExtra balls");

		// sent over a day ago: the next ask gives up
		game.getSharedPreferences(game.getString(R.string.IAB_B), Context.MODE_PRIVATE).edit()
			.putString(game.getString(R.string.IAB_L), String.valueOf(System.currentTimeMillis() - 86400001L)).commit();
		// Nothing is clicked: the showing dialog changes to the failure after the stored send time
		// was moved back 86,400,001 ms, one millisecond past a day.
		dialog("The purchase could not be completed");

		buy(7);
		button(dialog("Buy Extra balls"), DialogInterface.BUTTON_POSITIVE);
		// Two earlier requests plus at least two for this purchase; once the item is set paid, a
		// later request gets error=0 and the item is delivered with no click.
		purchaseRequests(4);
		server.setPaid("7");
		dialog("Thank you: your item is ready.");
		assertEquals(0, result());
	}

	@Test
	public void paymentWebPageShowsItsSpinnerAndLeavingItAsksTheStore() throws Exception
	{
		choose(8, 1);
		// Item 8's index 1 is Paypal; Continue starts an outside activity whose URL carries
		// action=page, the item and the method.
		click(dialog("secure page").getWindow().getDecorView(), "Continue");
		Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
		assertTrue(intent.getDataString().contains("?action=page&item=8&method=paypal&"));
		// Robolectric records the started intent without running it, so the page activity is built
		// from that intent here.
		ActivityController<InAppBillingActivity> page = Robolectric.buildActivity(InAppBillingActivity.class, intent).setup();
		WebView view = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(intent.getDataString(), shadowOf(view).getLastLoadedUrl());

		// The shadowed WebView loads nothing, so its client's page callbacks are called by hand to
		// show and then hide the loading dialog.
		shadowOf(view).getWebViewClient().onPageStarted(view, intent.getDataString(), null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing() && Host.screen(spinner.getWindow().getDecorView()).contains("Loading"));
		shadowOf(view).getWebViewClient().onPageFinished(view, intent.getDataString());
		assertFalse(spinner.isShowing());

		// Leaving the page reports the purchase as sent and then asks the store; the item is
		// unpaid, so it fails with result 2.
		page.get().finish();
		page.pause().stop().destroy();
		assertTrue(Host.screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your purchase is sent."));
		dialog("The purchase could not be completed");
		assertEquals(2, result());
	}

	/** Calls GLGame.ShowPurchaseDialog as the engine does. */
	private static void buy(int item) throws Exception
	{
		// The method is private and static, so it is invoked by reflection with a null receiver;
		// every call here passes 10 as its second argument.
		Method show = GLGame.class.getDeclaredMethod("ShowPurchaseDialog", int.class, int.class);
		show.setAccessible(true);
		show.invoke(null, item, 10);
	}

	/** Buys the item and picks the payment type of that index; returns the types listed. */
	private static CharSequence[] choose(int item, int type) throws Exception
	{
		buy(item);
		// The list items are read and clicked through ShadowAlertDialog, which needs the
		// AlertDialog type.
		ShadowAlertDialog types = shadowOf((AlertDialog) dialog("How do you want to pay?"));
		CharSequence[] listed = types.getItems();
		types.clickOnItem(type);
		return listed;
	}

	private static void button(Dialog dialog, int which)
	{
		((AlertDialog) dialog).getButton(which).performClick();
	}

	/** Clicks the button with the text. */
	private static void click(View view, String text)
	{
		// Depth-first over the whole tree; every button with that exact text is clicked, not only
		// the first.
		if (view instanceof Button && ((Button) view).getText().toString().equals(text))
			view.performClick();
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				click(((ViewGroup) view).getChildAt(i), text);
	}

	/** Waits for the store to have been asked the purchase's state that many times. */
	private void purchaseRequests(final int count) throws Exception
	{
		// Counts purchase requests under the list's lock, since GameServer adds to it from its
		// handler threads; gives up after 20 seconds.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int asked = 0;
				synchronized (server.requests) {
					for (String request : server.requests)
						asked += request.contains("action=purchase") ? 1 : 0;
				}
				return asked >= count;
			}
		}, 20000));
	}

	/** The showing dialog once it shows the text. */
	private static Dialog dialog(final String text) throws Exception
	{
		// The text is the assertion message, so a timeout after 10 seconds names the dialog that
		// never showed.
		assertTrue(text, Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && Host.screen(dialog.getWindow().getDecorView()).contains(text);
			}
		}, 10000));
		return ShadowDialog.getLatestDialog();
	}

	/** The result of the bundle the receiver got (0 paid, 1 cancelled, 2 failed); it takes the bundle. */
	private static int result() throws Exception
	{
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PurchaseDialogTask.lastResult != null;
			}
		}, 10000));
		last = PurchaseDialogTask.lastResult;
		// Cleared so the next call waits for a fresh bundle instead of returning this one again.
		PurchaseDialogTask.lastResult = null;
		return last.getInt(InAppBilling.getStringEntry(0, 34));
	}
}
