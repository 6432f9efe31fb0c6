/*
 * Selects which layout and binding ListAdapter and SpinAdapter use.
 */
package com.dorvotia.utils;

public enum TypeOfData {
	Country, InviteFriends, OfferDetails, Mobile, Email, OperatorName, balance,History

}
