/*
 * Exercises the token's file round trip. Parsing a server answer stores the token,
 * loadTokenFromLocal builds a new instance from the file, updateServerToken writes the change
 * back, and reset deletes both the file and the instance. Init runs first, with a listener that
 * ignores every result.
 */
package com.xiaomi.mgp.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login token is kept AES-encrypted in filesDir/.miofficialgame and read back from there. */
@RunWith(RobolectricTestRunner.class)
public class MiTokenFileTest {

	@Test
	public void tokenIsWrittenEncryptedAndReadBack() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		MiGamePlatform.getInstance().init(game, AssetsConfigTest.silentListener());
		// Parsing alone already writes the file, which the read just below relies on.
		MiToken saved = MiToken.parse(new JSONObject().put("userId", 42L).put("token", "server-token")
				.put("refreshToken", "refresh-1").put("aesKey", "0123456789abcdef").put("signKey", "sign-1"));

		File file = new File(game.getFilesDir(), ".miofficialgame");
		// ISO-8859-1 maps every byte to one character, so the ciphertext reads without decoding
		// errors.
		String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		assertFalse(stored.contains("server-token"));

		// a new instance, decrypted from the file
		MiToken.loadTokenFromLocal();
		MiToken read = MiToken.getInstance();
		// loadTokenFromLocal replaces the instance instead of keeping the parsed one.
		assertNotSame(saved, read);
		assertEquals(42L, read.getUserId());
		assertEquals("server-token", read.getServerToken());
		assertEquals("refresh-1", read.getRefreshToken());
		assertEquals("0123456789abcdef", read.getAesKey());

		read.updateServerToken("server-token-2");
		// Reloading shows the new server token reached the file, while the refresh token kept its
		// value.
		MiToken.loadTokenFromLocal();
		assertEquals("server-token-2", MiToken.getInstance().getServerToken());
		assertEquals("refresh-1", MiToken.getInstance().getRefreshToken());

		MiToken.reset();
		assertFalse(file.exists());
		assertNull(MiToken.getInstance());
		// a file that does not decrypt means no stored login
		Files.write(file.toPath(), "not a token".getBytes(StandardCharsets.UTF_8));
		assertNull(MiToken.getInstance());
	}
}
