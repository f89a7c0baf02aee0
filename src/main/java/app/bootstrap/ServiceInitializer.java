/*
 * Finds every ZoneRulesProvider through ServiceLoader, using the class loader that loaded
 * ZoneRulesProvider, and registers each one with the zone-rules registry. The abstract base
 * declares one initialize step and two static atomic holders that threads can share. The nested
 * subclass supplies the step that is based on the loader.
 */
package app.bootstrap;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.threeten.bp.zone.ZoneRulesProvider;

public abstract class ServiceInitializer {

    public final static AtomicBoolean initialized = new AtomicBoolean(false);

    public final static AtomicReference<ServiceInitializer> instance = new AtomicReference<>();

    public abstract void initialize();

    public static class ServiceLoaderInitializer extends ServiceInitializer {
        @Override
        public void initialize() {
            // ServiceLoader creates each provider lazily when next() is called, so providers are
            // created and registered one at a time in discovery order.
            for (Iterator<ZoneRulesProvider> iterator = ServiceLoader.load(ZoneRulesProvider.class,
                    ZoneRulesProvider.class.getClassLoader()).iterator(); iterator.hasNext(); ) {
                ZoneRulesProvider provider = iterator.next();

                try {
                    // A ServiceConfigurationError caught here is skipped only when its cause is a
                    // SecurityException. Any other is rethrown, which ends the loop and leaves the
                    // earlier providers registered.
                    ZoneRulesProvider.registerProvider(provider);
                } catch (ServiceConfigurationError e) {
                    // providers that fail for security reasons are skipped
                    if (!(e.getCause() instanceof SecurityException)) {
                        throw e;
                    }
                }
            }
        }
    }
}
