// Test data: a minimal stand-in of a platform type the generated classes use.
package com.acme.data; public class ProductData { public void setCode(String code) {} public void setStock(Integer stock) {} public void setName(String name) {} }
