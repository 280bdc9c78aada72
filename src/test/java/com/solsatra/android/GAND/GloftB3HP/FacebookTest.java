/*
 * Drives GLGame.PostOnFacebook with the test's Facebook class and checks the status each post
 * hands to Engine. The user is logged in only when no user name is known yet. Each post is a
 * stream.publish whose attachment text follows the post type and the language. A login or publish
 * error or cancel ends the post.
 */
package com.solsatra.android.GAND.GloftB3HP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GAND.GloftB3HP.host.Engine;
import com.solsatra.android.GAND.GloftB3HP.host.Host;
import com.solsatra.android.GAND.GloftB3HP.installer.GameInstaller;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PostOnFacebook logs in where needed, posts the score and tells the engine the status. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	/**
	 * Each test starts with no known user and fresh Facebook and engine state. The attachment
	 * texts must quote the high score of 12500.
	 */
	@Before
	public void setUp()
	{
		GameInstaller.sbStarted = true;
		GLGame.userName = null;
		GLGame.awaitingLogin = false;
		Facebook.reset();
		Host.device();
		Host.launch();
		Engine.reset();
		Engine.highScore = 12500;
	}

	@Test
	public void logsInThenPostsAndPostsAtOnceWhenLoggedIn() throws Exception
	{
		Facebook.user = "Anna";
		Engine.postType = 1;
		// No user name is known yet, so this post logs in once before it publishes. Post type 1 in
		// language 2 gives the German text, with the user's name in it.
		assertEquals(PostListener.POSTED, post(2));
		assertEquals(1, Facebook.logins);
		assertEquals(1, Facebook.posts.size());
		assertEquals("stream.publish", Facebook.actions.get(0));
		JSONObject attachment = attachment(0);
		assertEquals("Ort aktiviert!", attachment.getString("name"));
		assertTrue(attachment.getString("description").startsWith("Anna hat gerade 12500 erreicht und damit eine neue Umgebung bei "));

		// Now a user is known, so the login count stays at 1 while the posts reach 2.
		assertEquals(PostListener.POSTED, post(0));
		assertEquals(1, Facebook.logins);
		assertEquals(2, Facebook.posts.size());
		assertEquals("Location unlocked!", attachment(1).getString("name"));
	}

	@Test
	public void anonymousPostAndEachFailureReachTheEngine() throws Exception
	{
		// Facebook.user is never set in this test, so each post publishes with no name, and
		// userName stays null.
		assertEquals(PostListener.POSTED, post(0));
		assertNull(GLGame.userName);
		assertTrue(attachment(0).getString("description").startsWith("I just scored 12500 and reached a new high score in "));
		Engine.postType = 2;
		assertEquals(PostListener.POSTED, post(1));
		assertTrue(attachment(1).getString("description").startsWith("Je viens d'obtenir un score de 12500 ainsi qu'un nouveau succès "));
		Engine.postType = 0;

		Facebook.postAnswer = Facebook.ERROR;
		assertEquals(PostListener.FAILED, post(0));
		Facebook.postAnswer = Facebook.CANCEL;
		assertEquals(PostListener.CANCELLED, post(0));
		assertEquals(4, Facebook.posts.size());

		// A login that fails or is cancelled ends the post that waits for it, with no publish.
		Facebook.loginAnswer = Facebook.ERROR;
		assertEquals(PostListener.FAILED, post(0));
		Facebook.loginAnswer = Facebook.CANCEL;
		assertEquals(PostListener.CANCELLED, post(0));
		assertEquals(4, Facebook.posts.size());
		// Every one of the six posts logged in, because no user name was ever learned. The last
		// two stopped at the login, which leaves four publishes.
		assertEquals(6, Facebook.logins);
	}

	/**
	 * Clears the status, starts the post, then waits up to 10 s for Engine to receive a status,
	 * because the post finishes without blocking the caller.
	 */
	private static int post(int language) throws Exception
	{
		Engine.postStatus = null;
		GLGame.PostOnFacebook(language);
		assertTrue(Host.waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return Engine.postStatus != null;
			}
		}, 10000));
		return Engine.postStatus;
	}

	private static JSONObject attachment(int post) throws Exception
	{
		return new JSONObject(Facebook.posts.get(post).getString("attachment"));
	}
}
