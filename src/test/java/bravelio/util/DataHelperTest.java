/*
 * Checks DataHelper against a real SQLite database under Robolectric, using a new helper per test
 * that is closed afterwards. One test round-trips every field and an icon, then checks a password
 * change and lookups of an absent name. The other test shows how GetUserList fills fields by
 * account type and orders its rows.
 */
package bravelio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

	private DataHelper helper;

	@Before
	public void open() {
		helper = new DataHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		helper.close();
	}

	/**
	 * Builds a user whose every field comes from the name, so each assertion shows which column
	 * the value came from.
	 */
	private static UserInfo user(String name, String type, String weiboId) {
		UserInfo user = new UserInfo();
		user.setUid("uid-" + name);
		user.setUsername(name);
		user.setPassword(name + "-pw");
		user.setAccountType(type);
		user.setWeiboId(weiboId);
		user.setToken("token-" + name);
		user.setTokenSecret("secret-" + name);
		user.setNickname("nick-" + name);
		return user;
	}

	@Test
	public void savesAUserAndReadsBackEveryFieldThenUpdatesThePassword() {
		helper.SaveUserInfo(user("erin", "Sina", "77"));
		// Exactly one row matches both the weibo id and the type, so the update count is 1.
		assertEquals(1, helper.UpdateUserIconByWeiboId(
				Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888), "77", "Sina"));

		UserInfo read = helper.GetUserByName("erin");
		assertEquals("uid-erin", read.getUid());
		assertEquals("erin-pw", read.getPassword());
		assertEquals("Sina", read.getAccountType());
		assertEquals("77", read.getWeiboId());
		assertEquals("token-erin", read.getToken());
		assertEquals("secret-erin", read.getTokenSecret());
		assertEquals("nick-erin", read.getNickname());
		// A 20 by 30 bitmap comes back as a drawable of the same intrinsic size, which shows the
		// blob round trip kept its width and height.
		assertEquals(20, read.getUserIcon().getIntrinsicWidth());
		assertEquals(30, read.getUserIcon().getIntrinsicHeight());
		assertTrue(helper.HaveUserInfoByUsername("erin"));
		assertTrue(helper.HaveUserInfoByWeiboId("77"));

		// Exactly one row has that username, so one row is updated.
		assertEquals(1, helper.updateUserPasswordByUserName("erin", "changed"));
		assertEquals("changed", helper.GetUserByName("erin").getPassword());
		// An unknown name gives null rather than an exception.
		assertNull(helper.GetUserByName("frank"));
		assertFalse(helper.HaveUserInfoByUsername("frank"));
	}

	@Test
	public void userListReadsTheWeiboColumnsOnlyForATypeOtherThanNormal() {
		helper.SaveUserInfo(user("alice", "Normal", "11"));
		helper.SaveUserInfo(user("bob", "Normal", "12"));
		helper.SaveUserInfo(user("erin", "Sina", "13"));
		helper.UpdateUserIconByWeiboId(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "11", "Normal");
		helper.UpdateUserIconByWeiboId(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "13", "Sina");

		List<UserInfo> normal = helper.GetUserList("Normal");
		assertEquals(2, normal.size());
		// The Normal user saved later comes first in the list.
		assertEquals("bob", normal.get(0).getUsername());
		UserInfo alice = normal.get(1);
		assertEquals("alice-pw", alice.getPassword());
		assertEquals("Normal", alice.getAccountType());
		// A Normal row comes back with the weibo columns null, even though a weibo id, tokens and
		// an icon were stored for it.
		assertNull(alice.getWeiboId());
		assertNull(alice.getToken());
		assertNull(alice.getTokenSecret());
		assertNull(alice.getNickname());
		assertNull(alice.getUserIcon());

		List<UserInfo> sina = helper.GetUserList("Sina");
		assertEquals(1, sina.size());
		assertEquals("13", sina.get(0).getWeiboId());
		assertEquals("token-erin", sina.get(0).getToken());
		assertEquals("secret-erin", sina.get(0).getTokenSecret());
		assertEquals("nick-erin", sina.get(0).getNickname());
		assertNotNull(sina.get(0).getUserIcon());
	}
}
