/*
 * Holds the product list read from JSON. It is null when the response lacks the key.
 */
package com.application.xeropan.models.dto;

import java.util.List;

/**
 * The products on sale.
 */
public class ProductListDTO extends DTO {

    private List<ProductInfoDTO> products;

    public List<ProductInfoDTO> getProducts() {
        return products;
    }
}
