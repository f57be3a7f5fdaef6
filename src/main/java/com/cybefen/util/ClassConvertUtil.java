/*
 * Builds a new Product_Entity from a Sharing_Entity by copying the fields the two share; any other
 * Product_Entity field keeps its default.
 */
package com.cybefen.util;

import com.cybefen.xml.entity.Product_Entity;
import com.cybefen.xml.entity.Sharing_Entity;

public class ClassConvertUtil {

	public static Product_Entity convertSharingEntiy_to_ProductEntity(
			Sharing_Entity sharingEntity) {
		Product_Entity product = new Product_Entity();
		product.setmDownloadCount(sharingEntity.getmDownloadCount());
		product.setmFilePath(sharingEntity.getmFilePath());
		// The product's image comes from the sharing entity's product-image field, whose getter
		// has a different name.
		product.setmImage(sharingEntity.getmProductImage());
		product.setmPackageName(sharingEntity.getmPackageName());
		product.setmProductID(sharingEntity.getmProductID());
		product.setmProductName(sharingEntity.getmProductName());
		product.setmScore(sharingEntity.getmScore());
		product.setmVersionCode(sharingEntity.getmVersionCode());
		return product;
	}

}
