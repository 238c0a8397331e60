package net.landevan.pos.common.utils

import android.content.Context
import dalvik.system.DexFile
import java.io.File
import java.lang.reflect.Modifier
import java.net.JarURLConnection
import timber.log.Timber

/**
 * Finds the app's own implementation of an interface among the classes of the app's package.
 */
object FindClass {
    private const val COMMON = "net.landevan.pos.common."

    /**
     * Returns a concrete class implementing [base], or null. Where several do (IDevicePrinter has the
     * built-in transport printers too), the device's own class wins: first one outside the common
     * packages, then one named after the interface (IDevicePrinter -> DevicePrinter), then by name.
     */
    fun <T> findSubClass(context: Context, base: Class<T>): Class<out T>? {
        val loader = context.classLoader ?: FindClass::class.java.classLoader!!
        val found = classNames(context, loader).mapNotNull {
            try {
                Class.forName(it, false, loader)
            } catch (e: Throwable) {
                null
            }
        }.filter { base.isAssignableFrom(it) && !it.isInterface && !Modifier.isAbstract(it.modifiers) }
        val own = base.simpleName.removePrefix("I")
        val best = found.sortedWith(compareBy({ it.name.startsWith(COMMON) }, { it.simpleName != own }, { it.name }))
            .firstOrNull()
        Timber.d("findSubClass ${base.name}: ${found.map { it.name }} -> ${best?.name}")
        return best?.asSubclass(base)
    }

    // Class names under the app's package: from the class path (a folder or a jar), else from the
    // APK's dex files on a device.
    private fun classNames(context: Context, loader: ClassLoader): List<String> {
        val pkg = context.packageName
        val path = pkg.replace('.', '/')
        val names = mutableListOf<String>()
        for (url in loader.getResources(path)) {
            when (url.protocol) {
                "file" -> {
                    val root = File(url.toURI())
                    root.walk().filter { it.isFile && it.name.endsWith(".class") }.forEach {
                        names += pkg + "." + it.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.')
                    }
                }
                "jar" -> (url.openConnection() as JarURLConnection).jarFile.entries().asSequence()
                    .filter { it.name.startsWith("$path/") && it.name.endsWith(".class") }
                    .forEach { names += it.name.removeSuffix(".class").replace('/', '.') }
            }
        }
        if (names.isEmpty()) {
            @Suppress("DEPRECATION")
            val dex = DexFile(context.packageCodePath)
            names += dex.entries().asSequence().filter { it.startsWith("$pkg.") }
            dex.close()
        }
        return names.distinct()
    }
}
