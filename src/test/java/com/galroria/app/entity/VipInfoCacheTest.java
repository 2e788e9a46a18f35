/*
 * Checks that VipInfoCache counts as logged in only when the stored login response has both
 * data.VipId and data.AccessToken in exactly that spelling, and that deleting the stored info logs
 * out again; the second test only opens the user database through UserDao.
 */
package com.galroria.app.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galroria.app.db.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login state is read from the whole login response kept under "vipInfo".
 */
@RunWith(RobolectricTestRunner.class)
public class VipInfoCacheTest {

	@Test
	public void loggedInOnlyWithVipIdAndAccessToken() {
		// Relies on a fresh Robolectric application for each test, where no login response is
		// stored yet.
		assertFalse(VipInfoCache.isLogin());
		assertNull(VipInfoCache.getVipId());

		VipInfoCache.setVipInfo("{\"status\":0,\"data\":{\"VipId\":\"v1\",\"AccessToken\":\"t1\",\"NickName\":\"小明\"}}");
		assertTrue(VipInfoCache.isLogin());
		assertEquals("v1", VipInfoCache.getVipId());
		assertEquals("t1", VipInfoCache.getToken());

		// bean spelling, as fastjson would accept it, is not enough
		VipInfoCache.setVipInfo("{\"status\":0,\"data\":{\"vipId\":\"v1\",\"accessToken\":\"t1\"}}");
		assertFalse(VipInfoCache.isLogin());
		// VipId alone still reads as logged out, and getToken gives null when AccessToken is
		// missing.
		VipInfoCache.setVipInfo("{\"status\":0,\"data\":{\"VipId\":\"v1\"}}");
		assertFalse(VipInfoCache.isLogin());
		assertNull(VipInfoCache.getToken());

		VipInfoCache.deleteVipInfo();
		assertFalse(VipInfoCache.isLogin());
	}

	@Test
	public void theUserDaoOpensItsDatabase() {
		// A new database has no row 1, so select gives null; the test fails if opening the
		// database throws.
		assertNull(UserDao.getUserDao(RuntimeEnvironment.getApplication()).select(1));
	}
}
