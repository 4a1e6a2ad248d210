package com.drareria.atonsorfinal;

// ProductDTO class
public class productDTO {
    private String product_id;
    private String product_image_url;
    private String product_name;

    // Getter method for productId
    public String getProductId() {
        return product_id;
    }

    // Getter method for productImageUrl
    public String getProductImageUrl() {
        return product_image_url;
    }

    // Getter method for productName
    public String getProductName() {
        return product_name;
    }

    // Setter methods for product_id
    public void setProductId(String productId) {
        this.product_id = productId;
    }

    // Setter methods for product_image_url
    public void setProductImageUrl(String imageUrl)
    {
        this.product_image_url = imageUrl;
    }

    // Setter methods for product_name
    public void setProductName(String productName) {
        this.product_name = productName;
    }
}
