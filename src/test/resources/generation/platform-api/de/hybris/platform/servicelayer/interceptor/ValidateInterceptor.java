// Test data: a minimal stand-in of a platform type the generated classes use.
package de.hybris.platform.servicelayer.interceptor; public interface ValidateInterceptor<MODEL> { void onValidate(MODEL model, InterceptorContext ctx) throws InterceptorException; }
