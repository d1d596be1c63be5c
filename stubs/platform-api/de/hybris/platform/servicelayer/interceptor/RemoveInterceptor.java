// Stand-in (stubs/platform-api): a minimal declaration of a platform type the generated classes use.
package de.hybris.platform.servicelayer.interceptor; public interface RemoveInterceptor<MODEL> { void onRemove(MODEL model, InterceptorContext ctx) throws InterceptorException; }
