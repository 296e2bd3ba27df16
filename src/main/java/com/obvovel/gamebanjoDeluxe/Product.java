/*
 * Holds a product's sku, price and description, and orders products by an amount parsed from the
 * sku.
 */
package com.obvovel.gamebanjoDeluxe;

class Product implements Comparable<Product> {
	public int m_iPriceMicros;
	public String m_strSku;
	public String m_strPrice;
	public String m_strDescription;
	public String m_strSkuOffer = null;
	public String m_strPriceOffer = null;
	public String m_strDescriptionOffer = null;
	public int m_iPriceMicrosOffer = 0;
	public int m_iDiscount = 0;

	
	public Product(String strSku, String strPrice, String strDescription, int iPriceMicros) {
		
		m_strSku         = strSku;
		m_strPrice       = strPrice;
		m_strDescription = strDescription;
		m_iPriceMicros   = iPriceMicros;
		
		// Get amount from sku id:
		String[] astrParts = strSku.split("_");
		if (astrParts.length > 1) {
			// For a sku such as "gold_100" the second part gives 100, and a non-numeric second
			// part makes parseInt throw.
			m_iAmount = Integer.parseInt(astrParts[1]);
		}
		else {
			m_iAmount = 0;
		}
		
		System.out.println("m_iAmount: " + m_iAmount);
	}
	
	@Override
	public int compareTo(Product cOther) {
		// Sorts ascending by amount, so 50 comes before 100.
		return m_iAmount - cOther.m_iAmount;
	}
	
	private int m_iAmount;
}
