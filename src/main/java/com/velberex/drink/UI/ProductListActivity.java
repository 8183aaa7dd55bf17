/*
 * Declares an empty class in the UI package with no members.
 */
package com.velberex.drink.UI;

public class ProductListActivity{
}
