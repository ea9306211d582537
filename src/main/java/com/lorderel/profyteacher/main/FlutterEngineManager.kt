package com.lorderel.profyteacher.main

import android.content.Context
import com.lorderel.profyteacher.LorderelApplication
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import kotlin.jvm.JvmStatic

/**
 * Creates FlutterEngines on demand and caches them by ID, so several screens can share one running
 * engine.
 */
object FlutterEngineManager {
    /**
     * 获取创建FlutterEngin的工具方法
     *
     * @param context    句柄
     * @param engineId   engineID
     * @param entryPoint entryPoint，设置dart中的运行方法
     * @return FlutterEngine
     */
    fun flutterEngine(context: Context, engineId: String, entryPoint: String): FlutterEngine {
        //检查FlutterEngine缓存中是否有指定ID的FlutterEngine
        // On a cache hit the stored engine is returned as is, and entryPoint is ignored.
        var flutterEngine: FlutterEngine? = FlutterEngineCache.getInstance()[engineId]
        if (flutterEngine == null) {
            // The application must be a LorderelApplication, since its mEngineGroup creates the
            // engine.
            val application: LorderelApplication = context.applicationContext as LorderelApplication

            //通过EngineGroup创建FlutterEngine
            flutterEngine = application.mEngineGroup.createAndRunEngine(
                context,
                DartExecutor.DartEntrypoint(
                    FlutterInjector.instance().flutterLoader().findAppBundlePath(), entryPoint
                )
            )
            //将新创建的FlutterEngine添加到缓存中
            FlutterEngineCache.getInstance().put(engineId, flutterEngine)
        }
        // Never null here: the engine was either found in the cache or just created and stored.
        return flutterEngine!!
    }

    @JvmStatic
    fun clearFlutter() {
        // Removes every cached engine, including the calendar's. The next flutterEngine call with
        // that ID starts a new one.
        FlutterEngineCache.getInstance().clear()
    }

}
