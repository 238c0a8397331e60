package net.landevan.pos.common.eft

import android.content.pm.PackageManager
import net.landevan.pos.common.interfaces.IPaymentPeripheral
import net.landevan.pos.common.interfaces.IState
import timber.log.Timber

class EftFactory {
    companion object {
        fun create(appState: IState, type: String, options: String?): IPaymentPeripheral {
            // metaData is null when the manifest declares no meta-data, so keySet() would then
            // throw.
            val metaData = appState.context.packageManager.getApplicationInfo(appState.context.packageName, PackageManager.GET_META_DATA).metaData
            Timber.i("metadata: $metaData")
            for (key in metaData.keySet()) {
                Timber.i("metadata key: $key")
                // Only keys with this prefix count; each value must be a loadable class name.
                if (key.startsWith("net.landevan.pos.peripherals.eft.")) {
                    val clazz = appState.context.classLoader.loadClass(metaData.getString(key))
                    // each peripheral class exposes a static name() returning the payment types it handles
                    val supportedTypes = clazz.getMethod("name").invoke(null) as Set<String>
                    Timber.i("found payment class ${clazz.name} which implements: $supportedTypes")
                    if (supportedTypes.contains(type)) {
                        Timber.i("found eft class: $clazz")
                        // The first match wins; the class needs exactly an (IState, String,
                        // String) constructor, whose options are not null.
                        return clazz.getDeclaredConstructor(IState::class.java, String::class.java, String::class.java).newInstance(appState, type, options ?: "") as IPaymentPeripheral
                    }
                }
            }
            // Reached when no registered class lists this type.
            throw Exception("cannot start payment of type $type")
        }
    }
}
