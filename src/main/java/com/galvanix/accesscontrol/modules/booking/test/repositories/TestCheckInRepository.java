/*
 * An empty class with no members.
 */
package com.galvanix.accesscontrol.modules.booking.test.repositories;

public class TestCheckInRepository
{
}
