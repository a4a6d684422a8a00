/*
 * Checks role queries, which need role, type and id to match together, and the choice of newest
 * address.
 */
package com.garrolia.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserModelTest {

	@Test
	public void roleChecksMatchRoleTypeAndId() {
		// Unquoted keys and single quotes are accepted by fromString.
		UserModel user = UserModel.fromString("{roles:[{role:'Store',type:'Employee',ids:[3]},"
				+ "{role:'Franchise',type:'Manager',ids:[7]},{role:'Brand',type:'Manager',ids:[9]},"
				+ "{role:'Region',type:'Manager',ids:[3]},{role:'Store',type:'Owner',ids:[4]}]}", UserModel.class);
		assertTrue(user.isEmployee(3));
		assertFalse(user.isStoreManager(3));
		// The store Owner role holds id 4 but counts as neither employee nor store manager, and
		// the Region manager role for 3 does not make a store manager.
		assertFalse(user.isEmployee(4));
		assertFalse(user.isStoreManager(4));
		assertTrue(user.isFranchiseManager(7));
		assertFalse(user.isBrandManager(7));
		assertTrue(user.isBrandManager(9));
		// A user with no roles answers false without failing.
		assertFalse(new UserModel().isEmployee(0));
	}

	@Test
	public void newestAddressIsTheFirstWithTheHighestPositiveId() {
		UserModel user = UserModel.fromString("{addresses:[{id:5},{id:null},{id:8,city:'first'},{id:8,city:'second'},"
				+ "{id:-1}]}", UserModel.class);
		// Null and negative ids are skipped, and the earlier of two equal ids wins.
		assertEquals("first", user.getNewestAddress().getCity());
		AddressModel none = UserModel.fromString("{addresses:[{id:null},{id:0}]}", UserModel.class).getNewestAddress();
		// With no positive id, an address with id 0 comes back instead of null.
		assertEquals(Integer.valueOf(0), none.getId());
		assertNull(none.getCity());
	}
}
