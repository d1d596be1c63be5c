// Stand-in (stubs/platform-api): a minimal declaration of a platform type the generated classes use.
package com.acme.data; public class ProductData { public void setCode(String code) {} public void setStock(Integer stock) {} public void setName(String name) {} public void setVariants(java.util.List<ProductData> variants) {} }
