// Stand-in (stubs/platform-api): a minimal declaration of a platform type the generated classes use.
package com.acme.model; public class ProductModel { public String getCode() { return null; } public Integer getStock() { return null; } public java.util.List<ProductModel> getVariants() { return null; } }
