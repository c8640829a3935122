/*
 * Connects a Flutter method channel to six Android services that another package on the device
 * exposes. After onAttachedToEngine registers the channel, onAttachedToActivity binds all six
 * services from the activity context. Each ServiceConnection stores its Binder proxy in a nullable
 * field when the binding completes. onMethodCall sends each call by name to one handler, which
 * reads its service field once, turns the Dart arguments (maps, lists, strings, numbers) into
 * model objects, calls the service, and turns the reply back into maps and lists the standard
 * message codec can encode. Because binding is asynchronous, a call that arrives before its
 * connection callback has run gets a SERVICE_NOT_CONNECTED error rather than waiting.
 */
package x3000.online.worldline_smartpos_plugin

import app.chipcardreader.ChipCardReaderService
import app.featurecheck.FeatureCheckService
import app.model.Apn
import app.model.DeviceInfo
import app.model.Feature
import app.model.ImageProperties
import app.model.ImageSource
import app.model.PrintBarcodeObject
import app.model.PrintBarcodeProperties
import app.model.PrintEmptyLines
import app.model.PrintImageObject
import app.model.PrintLeftRightObject
import app.model.PrintLineObject
import app.model.PrintLineProperties
import app.model.PrintListOfLines
import app.model.PrintObject
import app.nfc.NfcReaderService
import app.printer.PrinterService
import app.security.SecurityService
import app.zentalin.ZentaLinService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.util.Log
import eid.model.MifareSectorRequest
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** WorldlineSmartposPlugin */
class WorldlineSmartposPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Values shared by the binding code and the log calls. The channel name must match the name
     * the Dart side uses, or no calls arrive.
     */
    companion object {
        private const val TAG = "WorldlineSmartposPlugin"
        private const val CHANNEL_NAME = "worldline_smartpos_plugin"
        /**
         * Each binding intent is limited to this package with setPackage, so changing this value
         * moves all six bindings to another package.
         */
        private const val DEFAULT_SMARTPOS_API_PACKAGE = "com.worldline.smartposapi.service"
        /**
         * Sent as the "version" extra on each of the six binding intents.
         */
        private const val API_VERSION = "v1"
    }

    /**
     * Assigned in onAttachedToEngine and read again in onDetachedFromEngine; reading it before the
     * engine attaches throws UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    /**
     * Holds the application context after engine attach, then the activity from
     * onAttachedToActivity onward. Bindings are made and released through whichever value is
     * current, and it is set back to null when the engine detaches.
     */
    private var context: Context? = null
    /**
     * This and the five fields below are null until their connection's onServiceConnected runs.
     * Handlers read each one through ?.let or into a local, so one call uses a single proxy from
     * start to finish.
     */
    private var zentaLinService: ZentaLinService? = null
    private var securityService: SecurityService? = null
    private var printerService: PrinterService? = null
    private var nfcReaderService: NfcReaderService? = null
    private var chipCardReaderService: ChipCardReaderService? = null
    private var featureCheckService: FeatureCheckService? = null

    /**
     * Each of the six connection objects follows the same pattern: Stub.asInterface wraps the raw
     * binder in a typed proxy, and the field is cleared to null on disconnect. Android delivers
     * these callbacks on the main thread, which is also the thread that runs the channel handlers.
     */
    private val zentaLinConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            zentaLinService = ZentaLinService.Stub.asInterface(binder)
            Log.i(TAG, "✓ ZentaLin service connected")
        }
        // Android calls this when the process hosting the service goes away, not when
        // unbindService is called. The binding is kept, so onServiceConnected can run again later
        // and fill the field once more.
        override fun onServiceDisconnected(name: ComponentName?) {
            zentaLinService = null
            Log.d(TAG, "ZentaLin service disconnected")
        }
    }

    private val securityConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            securityService = SecurityService.Stub.asInterface(binder)
            Log.d(TAG, "Security service connected")
        }
        override fun onServiceDisconnected(name: ComponentName?) {
            securityService = null
            Log.d(TAG, "Security service disconnected")
        }
    }

    /**
     * Unlike the other five connections, this one logs at info and warning level, so printer
     * availability stands out in the log.
     */
    private val printerConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            printerService = PrinterService.Stub.asInterface(binder)
            Log.i(TAG, "✓✓✓ Printer service CONNECTED and READY ✓✓✓")
        }
        override fun onServiceDisconnected(name: ComponentName?) {
            printerService = null
            Log.w(TAG, "⚠️ Printer service DISCONNECTED")
        }
    }

    private val nfcReaderConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            nfcReaderService = NfcReaderService.Stub.asInterface(binder)
            Log.d(TAG, "NFC Reader service connected")
        }
        override fun onServiceDisconnected(name: ComponentName?) {
            nfcReaderService = null
            Log.d(TAG, "NFC Reader service disconnected")
        }
    }

    private val chipCardReaderConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            chipCardReaderService = ChipCardReaderService.Stub.asInterface(binder)
            Log.d(TAG, "ChipCard Reader service connected")
        }
        override fun onServiceDisconnected(name: ComponentName?) {
            chipCardReaderService = null
            Log.d(TAG, "ChipCard Reader service disconnected")
        }
    }

    private val featureCheckConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            featureCheckService = FeatureCheckService.Stub.asInterface(binder)
            Log.d(TAG, "Feature Check service connected")
        }
        override fun onServiceDisconnected(name: ComponentName?) {
            featureCheckService = null
            Log.d(TAG, "Feature Check service disconnected")
        }
    }

    /**
     * Starts all six bindings. bindService only queues a binding and returns whether the system
     * accepted it, so every service field is still null when this method returns, and the fields
     * are filled later by the connection callbacks.
     */
    private fun bindToServices() {
        // Without a context there is nothing to bind through. Calls made after this keep replying
        // SERVICE_NOT_CONNECTED.
        val ctx = context ?: run {
            Log.e(TAG, "Cannot bind services: context is null")
            return
        }

        try {
            // All six intents use this same package. Only the action string differs between them.
            val apiPackage = DEFAULT_SMARTPOS_API_PACKAGE
            Log.d(TAG, "Starting service binding with package: $apiPackage")

            // ZentaLin Service
            val infoIntent = Intent("zentaLin").apply {
                // Each intent carries the API version as a string extra under the key "version".
                putExtra("version", API_VERSION)
                // Naming the package makes the intent explicit. Android 5.0 and later reject
                // bindService with an implicit intent by throwing IllegalArgumentException.
                setPackage(apiPackage)
            }
            // The Boolean is false when the system finds no matching service or refuses the
            // binding. In that case the connection callback never runs and the field stays null.
            val infoBound = ctx.bindService(infoIntent, zentaLinConnection, Context.BIND_AUTO_CREATE)
            Log.d(TAG, "SmartPOS Info Service binding initiated: $infoBound")

            // Security Service
            val securityIntent = Intent("security").apply {
                putExtra("version", API_VERSION)
                setPackage(apiPackage)
            }
            // The return value is not kept here, so a refused binding shows up only as
            // SERVICE_NOT_CONNECTED on later calls.
            ctx.bindService(securityIntent, securityConnection, Context.BIND_AUTO_CREATE)

            // Printer Service
            val printerIntent = Intent("printer").apply {
                putExtra("version", API_VERSION)
                setPackage(apiPackage)
            }
            // This result and the ZentaLin result are the only two binding results that get
            // logged.
            val printerBound = ctx.bindService(printerIntent, printerConnection, Context.BIND_AUTO_CREATE)
            Log.i(TAG, ">>> Printer Service binding initiated: $printerBound (action=printer)")

            // NFC Reader Service
            val nfcIntent = Intent("nfc").apply {
                putExtra("version", API_VERSION)
                setPackage(apiPackage)
            }
            ctx.bindService(nfcIntent, nfcReaderConnection, Context.BIND_AUTO_CREATE)

            // ChipCard Reader Service
            val chipCardIntent = Intent("chipCardReader").apply {
                putExtra("version", API_VERSION)
                setPackage(apiPackage)
            }
            ctx.bindService(chipCardIntent, chipCardReaderConnection, Context.BIND_AUTO_CREATE)

            // Feature Check Service
            val featureCheckIntent = Intent("featureCheck").apply {
                putExtra("version", API_VERSION)
                setPackage(apiPackage)
            }
            ctx.bindService(featureCheckIntent, featureCheckConnection, Context.BIND_AUTO_CREATE)

            // Logged once all six calls have returned, whatever each one returned. A call that
            // returned false still reaches this line.
            Log.d(TAG, "All services bound successfully")
        } catch (e: Exception) {
            // A throw from one bindService call skips the calls after it. Bindings already started
            // before the throw stay in place.
            Log.e(TAG, "Error binding services", e)
        }
    }

    /**
     * Releases the six bindings through the current context. If there is no context, nothing is
     * done.
     */
    private fun unbindFromServices() {
        val ctx = context ?: return
        try {
            // The six calls run in order inside one try, so an exception from any of them is
            // logged and the calls after it are not made.
            ctx.unbindService(zentaLinConnection)
            ctx.unbindService(securityConnection)
            ctx.unbindService(printerConnection)
            ctx.unbindService(nfcReaderConnection)
            ctx.unbindService(chipCardReaderConnection)
            ctx.unbindService(featureCheckConnection)
            Log.d(TAG, "All services unbound successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error unbinding services", e)
        }
    }

    /**
     * Registers this object as the channel handler before any activity exists. Calls that arrive
     * before onAttachedToActivity reach the handlers while every service field is still null.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, CHANNEL_NAME)
        channel.setMethodCallHandler(this)
        // Only a placeholder until onAttachedToActivity swaps in the activity. Nothing is bound
        // from this context.
        context = flutterPluginBinding.applicationContext
    }

    /**
     * Each method name leads to exactly one handler, and every path through a handler replies once
     * through success, error or notImplemented. Unknown names get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        try {
            // Method names must match the Dart side exactly, case included. For example,
            // "getCpuStats" would fall through to notImplemented, because the name handled here is
            // "getCPUStats".
            when (call.method) {
                "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")

                // Services
                "getFirmwareVersion" -> getFirmwareVersion(result)
                "getSerialNumber" -> getSerialNumber(result)
                "getDeviceMode" -> getDeviceMode(result)
                "getAvailableFeatures" -> getAvailableFeatures(result)
                "isFeatureAvailable" -> isFeatureAvailable(call, result)
                "getBatteryStatus" -> getBatteryStatus(result)
                "getMemoryStats" -> getMemoryStats(result)
                "getCPUStats" -> getCPUStats(result)
                "getNetworkInfo" -> getNetworkInfo(result)
                "getSimData" -> getSimData(result)
                "selectSimApn" -> selectSimApn(call, result)
                "deleteSimApn" -> deleteSimApn(call, result)
                "getSimSlotIds" -> getSimSlotIds(result)
                "requestSupportedCiphers" -> requestSupportedCiphers(result)

                // Printer
                "printDocument" -> printDocument(call, result)
                "getMaxCharactersPerLine" -> getMaxCharactersPerLine(call, result)
                "getExtendedStatusOfPrinter" -> getExtendedStatusOfPrinter(result)

                // NFC Reader
                "readNfcData" -> readNfcData(call, result)
                "readNfcUID" -> readNfcUID(result)
                "readMifareSectors" -> readMifareSectors(call, result)
                "writeNfcData" -> writeNfcData(call, result)
                "writeMifareSectors" -> writeMifareSectors(call, result)

                // ChipCard Reader
                "openCardReader" -> openCardReader(call, result)
                "closeCardReader" -> closeCardReader(result)
                "sendAPDU" -> sendAPDU(call, result)
                "readChipCardUID" -> readChipCardUID(result)
                "readEidData" -> readEidData(call, result)

                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            // Reached only by exceptions that escape a handler's own try, such as an error thrown
            // while the handler reads its arguments.
            Log.e(TAG, "Error in method ${call.method}", e)
            // Replies with code "ERROR" and puts the method name in the message. For example, a
            // failing printDocument gives "Error executing printDocument: " followed by the
            // exception text.
            result.error("ERROR", "Error executing ${call.method}: ${e.message}", null)
        }
    }

    // ==================== SmartPOS Info Service ====================

    private fun getFirmwareVersion(result: Result) {
        // In this pattern the let block ends in a try whose value is Unit, which is never null. So
        // the elvis branch runs only when the service field itself is null.
        zentaLinService?.let {
            try {
                // Kotlin reads the AIDL getter getFirmwareVersion() as a property. A
                // RemoteException from a dead binder is caught below and reported as "ERROR".
                result.success(it.firmwareVersion)
            } catch (e: Exception) {
                Log.e(TAG, "Error getting firmware version", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ZentaLin service not connected", null)
    }

    private fun getSerialNumber(result: Result) {
        zentaLinService?.let {
            try {
                result.success(it.serialNumber)
            } catch (e: Exception) {
                Log.e(TAG, "Error getting serial number", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ZentaLin service not connected", null)
    }

    /**
     * Replies with the enum constant's name and a flag for the PRODUCTION constant. For example,
     * PRODUCTION gives {"mode": "PRODUCTION", "isProduction": true}, and any other constant gives
     * its own name with false.
     */
    private fun getDeviceMode(result: Result) {
        zentaLinService?.let {
            try {
                val deviceInfo = it.deviceInfo
                result.success(mapOf(
                    "mode" to deviceInfo.name,
                    "isProduction" to (deviceInfo == DeviceInfo.PRODUCTION)
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error getting device mode", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ZentaLin service not connected", null)
    }

    /**
     * Both the list and each feature are read from the feature-check service, not from the
     * ZentaLin service.
     */
    private fun getAvailableFeatures(result: Result) {
        featureCheckService?.let {
            try {
                // A null list from the service becomes an empty list. Each feature is sent as its
                // toString text.
                val features = it.getFeatures()?.map { feature -> feature.toString() } ?: emptyList()
                result.success(features)
            } catch (e: Exception) {
                Log.e(TAG, "Error getting available features", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "Feature Check service not connected", null)
    }

    /**
     * Converts the Dart string into the Feature enum and replies with the service's Boolean
     * answer.
     */
    private fun isFeatureAvailable(call: MethodCall, result: Result) {
        featureCheckService?.let {
            try {
                val featureName = call.argument<String>("feature")
                // Because let is inline, this return leaves isFeatureAvailable itself, so no
                // second reply is sent.
                if (featureName == null) {
                    result.error("INVALID_ARGUMENTS", "Feature name is required", null)
                    return
                }
                // valueOf matches constant names exactly, case included, and throws
                // IllegalArgumentException for any other string.
                val feature = Feature.valueOf(featureName)
                result.success(it.isFeatureAvailable(feature))
            } catch (e: IllegalArgumentException) {
                result.error("INVALID_FEATURE", "Invalid feature name: ${call.argument<String>("feature")}", null)
            } catch (e: Exception) {
                Log.e(TAG, "Error checking feature availability", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED",
            "Feature Check service not connected. Services may still be binding. Please retry in a moment.", null)
    }

    /**
     * The service's percent value is sent under the key "level", not "percent".
     */
    private fun getBatteryStatus(result: Result) {
        zentaLinService?.let {
            try {
                val batteryStatus = it.batteryStatus
                result.success(mapOf(
                    "level" to batteryStatus.percent,
                    "isCharging" to batteryStatus.isCharging
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error getting battery status", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ZentaLin service not connected", null)
    }

    /**
     * Flattens each storage entry into a map of plain values.
     */
    private fun getMemoryStats(result: Result) {
        zentaLinService?.let {
            try {
                // The unit is sent as its enum constant name, so Dart receives a string instead of
                // an enum.
                val storageInfo = it.storageInfo
                result.success(mapOf(
                    "storages" to storageInfo.storages.map { storage ->
                        mapOf(
                            "name" to storage.name,
                            "total" to storage.total,
                            "free" to storage.free,
                            "used" to storage.used,
                            "buffer" to storage.buffer,
                            "cache" to storage.cache,
                            "unit" to storage.unit.name
                        )
                    }
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error getting memory stats", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ZentaLin service not connected", null)
    }

    private fun getCPUStats(result: Result) {
        zentaLinService?.let {
            try {
                val cpuStats = it.cpuStats
                result.success(mapOf(
                    "usage" to cpuStats.usage,
                    "upTime" to cpuStats.upTime,
                    "processes" to cpuStats.processes
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error getting CPU stats", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ZentaLin service not connected", null)
    }

    /**
     * Wi-Fi and Ethernet interfaces are sent as two separate lists of maps with the same keys.
     */
    private fun getNetworkInfo(result: Result) {
        zentaLinService?.let {
            try {
                // When activeNetwork is null, the key "activeNetwork" is still present and maps to
                // null.
                val networkInfo = it.networkInfo
                result.success(mapOf(
                    "wifi" to networkInfo.wifi.map { wifi ->
                        mapOf(
                            "name" to wifi.name,
                            "macAddress" to wifi.macAddress,
                            "connected" to wifi.isConnected,
                            "ipv4" to wifi.ipv4
                        )
                    },
                    "ethernet" to networkInfo.ethernet.map { eth ->
                        mapOf(
                            "name" to eth.name,
                            "macAddress" to eth.macAddress,
                            "connected" to eth.isConnected,
                            "ipv4" to eth.ipv4
                        )
                    },
                    "activeNetwork" to networkInfo.activeNetwork?.let { active ->
                        mapOf(
                            "ssid" to active.ssid,
                            "interfaceName" to active.interfaceName,
                            "ipv4" to active.ipv4,
                            "subnetMask" to active.subnetMask,
                            "gateway" to active.gateway,
                            "macAddress" to active.macAddress
                        )
                    }
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error getting network info", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ZentaLin service not connected", null)
    }

    /**
     * Sends one map per SIM slot: the slot id, the IMEI, and the slot's APNs, each as a map of
     * nine fields.
     */
    private fun getSimData(result: Result) {
        zentaLinService?.let {
            try {
                // A null result from the service becomes an empty list instead of null.
                val networkInfos = it.networkInfos
                result.success(networkInfos?.map { info ->
                    mapOf(
                        "slotId" to info.slotId,
                        "imei" to info.imei,
                        "apns" to info.apns.map { apn ->
                            mapOf(
                                "carrierName" to apn.carrierName,
                                "apnName" to apn.apnName,
                                "apnUsername" to apn.apnUsername,
                                "apnPassword" to apn.apnPassword,
                                "serverAddress" to apn.serverAddress,
                                "authenticationType" to apn.authenticationType,
                                "apnType" to apn.apnType,
                                "countryCodes" to apn.countryCodes,
                                "mobileNetworkCodes" to apn.mobileNetworkCodes
                            )
                        }
                    )
                } ?: emptyList<Any>())
            } catch (e: Exception) {
                Log.e(TAG, "Error getting SIM data", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ZentaLin service not connected", null)
    }

    /**
     * Builds an Apn from the Dart map and passes it to updateApn for the given slot.
     */
    private fun selectSimApn(call: MethodCall, result: Result) {
        zentaLinService?.let {
            try {
                // Not checked for null. A missing slotId is passed on to the service as null.
                val slotId = call.argument<String>("slotId")
                val apnMap = call.argument<Map<String, Any?>>("apn")
                if (apnMap == null) {
                    result.error("INVALID_ARGUMENTS", "APN data is required", null)
                    return
                }
                // The arguments are positional and must stay in the Apn constructor's order. A
                // missing or non-string value becomes an empty string; for example, {"apnName":
                // "internet"} gives "internet" in the second position and "" in the other eight.
                val apn = Apn(
                    apnMap["carrierName"] as? String ?: "",
                    apnMap["apnName"] as? String ?: "",
                    apnMap["apnUsername"] as? String ?: "",
                    apnMap["apnPassword"] as? String ?: "",
                    apnMap["serverAddress"] as? String ?: "",
                    apnMap["authenticationType"] as? String ?: "",
                    apnMap["apnType"] as? String ?: "",
                    apnMap["countryCodes"] as? String ?: "",
                    apnMap["mobileNetworkCodes"] as? String ?: ""
                )
                // Replies with the name of the returned status constant, under the key "status".
                val status = it.updateApn(slotId, apn)
                result.success(mapOf("status" to status.name))
            } catch (e: Exception) {
                Log.e(TAG, "Error selecting SIM APN", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ZentaLin service not connected", null)
    }

    /**
     * Reads the same arguments and builds the same Apn as selectSimApn.
     */
    private fun deleteSimApn(call: MethodCall, result: Result) {
        zentaLinService?.let {
            try {
                // As in selectSimApn, a missing slotId is passed on as null.
                val slotId = call.argument<String>("slotId")
                val apnMap = call.argument<Map<String, Any?>>("apn")
                if (apnMap == null) {
                    result.error("INVALID_ARGUMENTS", "APN data is required", null)
                    return
                }
                // Uses the same positional order and the same empty-string defaults as the Apn
                // built in selectSimApn.
                val apn = Apn(
                    apnMap["carrierName"] as? String ?: "",
                    apnMap["apnName"] as? String ?: "",
                    apnMap["apnUsername"] as? String ?: "",
                    apnMap["apnPassword"] as? String ?: "",
                    apnMap["serverAddress"] as? String ?: "",
                    apnMap["authenticationType"] as? String ?: "",
                    apnMap["apnType"] as? String ?: "",
                    apnMap["countryCodes"] as? String ?: "",
                    apnMap["mobileNetworkCodes"] as? String ?: ""
                )
                // Replies with the name of the status returned by the service call.
                val status = it.addApn(slotId, apn)
                result.success(mapOf("status" to status.name))
            } catch (e: Exception) {
                Log.e(TAG, "Error deleting SIM APN", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ZentaLin service not connected", null)
    }

    /**
     * Sends only the slot ids taken from the same networkInfos data that getSimData uses.
     */
    private fun getSimSlotIds(result: Result) {
        zentaLinService?.let {
            try {
                // The slot ids that selectSimApn and deleteSimApn take back.
                val slotIds = it.networkInfos?.map { info -> info.slotId } ?: emptyList<String>()
                result.success(slotIds)
            } catch (e: Exception) {
                Log.e(TAG, "Error getting SIM slot IDs", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ZentaLin service not connected", null)
    }

    /**
     * The service's return value is passed straight to the codec, so it must be a type the
     * standard message codec can encode.
     */
    private fun requestSupportedCiphers(result: Result) {
        securityService?.let {
            try {
                result.success(it.getSupportedCiphers())
            } catch (e: Exception) {
                Log.e(TAG, "Error requesting supported ciphers", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "Security service not connected", null)
    }

    // ==================== Printer Service ====================

    private fun printDocument(call: MethodCall, result: Result) {
        // Turns a list of typed maps into print objects in the same order and sends them to the
        // printer in a single print call.
        Log.i(TAG, "====== PRINT DOCUMENT START ======")

        // Read into a local once so that the null check and the later service.print call use the
        // same proxy.
        val service = printerService
        if (service == null) {
            Log.e(TAG, "❌ Printer service NOT connected!")
            result.error("SERVICE_NOT_CONNECTED", "Printer service not connected", null)
            return
        }

        Log.i(TAG, "✓ Printer service connected")

        try {
            // The generic type is not checked here. A list element that is not a map throws
            // ClassCastException when it is read, which ends up as "ERROR".
            val documentData = call.argument<List<Map<String, Any?>>>("document")
            if (documentData == null) {
                Log.e(TAG, "❌ Document data is NULL!")
                result.error("INVALID_ARGUMENTS", "Document data is required", null)
                return
            }

            Log.i(TAG, "✓ Document has ${documentData.size} print objects")

            val printObjects = mutableListOf<PrintObject>()

            // The index is used only in log lines. Output order follows the list order, minus any
            // entries that are skipped.
            documentData.forEachIndexed { index, objMap ->
                val type = objMap["type"] as? String
                Log.d(TAG, "Processing object $index: type=$type")

                // There is no else branch, so an entry with a missing or unknown type is dropped
                // without an error. For example, three entries of which one has type "TEXT" give
                // two print objects.
                when (type) {
                    "LINE" -> {
                        Log.d(TAG, "  → Creating LINE object")
                        val data = objMap["data"] as? String ?: ""
                        // When this map is absent, null properties are passed on instead of
                        // defaults.
                        val propsMap = objMap["printLineProperties"] as? Map<String, Any?>

                        val properties = propsMap?.let {
                            // The fields are positional. The codec sends Dart ints that fit in 32
                            // bits as Int, so as? Int works for them. A Dart double such as 12.0
                            // arrives as Double and becomes null.
                            PrintLineProperties(
                                it["fontSize"] as? Int,
                                it["typeface"] as? String,
                                it["textAlignment"] as? String,
                                it["isBold"] as? Boolean,
                                it["isItalic"] as? Boolean,
                                it["isUnderline"] as? Boolean
                            )
                        }

                        printObjects.add(PrintLineObject(data, properties))
                    }
                    "LIST_OF_LINES" -> {
                        // A missing list becomes an empty one, and an empty PrintListOfLines is
                        // still added.
                        val linesList = objMap["listOfLines"] as? List<Map<String, Any?>> ?: emptyList()
                        // Each line in the list is converted exactly like a single LINE entry.
                        val lines = linesList.map { lineMap ->
                            val data = lineMap["data"] as? String ?: ""
                            val propsMap = lineMap["printLineProperties"] as? Map<String, Any?>
                            val props = propsMap?.let {
                                PrintLineProperties(
                                    it["fontSize"] as? Int,
                                    it["typeface"] as? String,
                                    it["textAlignment"] as? String,
                                    it["isBold"] as? Boolean,
                                    it["isItalic"] as? Boolean,
                                    it["isUnderline"] as? Boolean
                                )
                            }
                            PrintLineObject(data, props)
                        }
                        printObjects.add(PrintListOfLines(lines))
                    }
                    "LEFT_RIGHT" -> {
                        val leftMap = objMap["printLineObjectLeft"] as? Map<String, Any?>
                        val rightMap = objMap["printLineObjectRight"] as? Map<String, Any?>
                        // Both sides are required. If either map is missing, the whole entry is
                        // dropped without an error.
                        if (leftMap != null && rightMap != null) {
                            val leftData = leftMap["data"] as? String ?: ""
                            val leftProps = (leftMap["printLineProperties"] as? Map<String, Any?>)?.let {
                                PrintLineProperties(
                                    it["fontSize"] as? Int,
                                    it["typeface"] as? String,
                                    it["textAlignment"] as? String,
                                    it["isBold"] as? Boolean,
                                    it["isItalic"] as? Boolean,
                                    it["isUnderline"] as? Boolean
                                )
                            }
                            val rightData = rightMap["data"] as? String ?: ""
                            val rightProps = (rightMap["printLineProperties"] as? Map<String, Any?>)?.let {
                                PrintLineProperties(
                                    it["fontSize"] as? Int,
                                    it["typeface"] as? String,
                                    it["textAlignment"] as? String,
                                    it["isBold"] as? Boolean,
                                    it["isItalic"] as? Boolean,
                                    it["isUnderline"] as? Boolean
                                )
                            }
                            printObjects.add(
                                PrintLeftRightObject(
                                    PrintLineObject(leftData, leftProps),
                                    PrintLineObject(rightData, rightProps)
                                )
                            )
                        }
                    }
                    "IMAGE" -> {
                        val imageSourceMap = objMap["imageSource"] as? Map<String, Any?>
                        val imagePropsMap = objMap["imageProperties"] as? Map<String, Any?>
                        // The image source is required. Without it the entry is skipped, while the
                        // image properties map is optional.
                        if (imageSourceMap != null) {
                            val imagePath = imageSourceMap["imagePath"] as? String
                            val imageUrl = imageSourceMap["imageContentProviderUrl"] as? String
                            // Works only when the bytes arrive as a list of numbers. A Dart
                            // Uint8List arrives as ByteArray, which is not a List, so it gives
                            // null here. Each element keeps its low 8 bits, so 200 becomes -56,
                            // and a non-number element throws ClassCastException.
                            val imageByteArray = (imageSourceMap["imageByteArray"] as? List<*>)?.map { (it as Number).toByte() }?.toByteArray()
                            val imageSource = ImageSource(
                                imagePath,
                                imageUrl,
                                imageByteArray
                            )
                            // The defaults apply only to keys missing from a map that is present.
                            // For example, {"imageWidth": 300} gives 200, 300, 200, 0, 0, while an
                            // absent map passes null.
                            val imageProps = imagePropsMap?.let {
                                ImageProperties(
                                    it["canvasHeight"] as? Int ?: 200,
                                    it["imageWidth"] as? Int ?: 200,
                                    it["imageHeight"] as? Int ?: 200,
                                    it["startDrawPositionX"] as? Int ?: 0,
                                    it["startDrawPositionY"] as? Int ?: 0
                                )
                            }
                            printObjects.add(PrintImageObject(imageSource, imageProps))
                        }
                    }
                    "EMPTY_LINES" -> {
                        // A missing count or height falls back to 1 line of height 20. A non-Int
                        // value falls back the same way.
                        val amount = objMap["amountOfEmptyLines"] as? Int ?: 1
                        val height = objMap["lineHeight"] as? Int ?: 20
                        printObjects.add(PrintEmptyLines(amount, height))
                    }
                    "BARCODE" -> {
                        val contents = objMap["contents"] as? String ?: ""
                        // The format string is passed on unchecked. When it is missing, "QR_CODE"
                        // is used.
                        val barcodeFormat = objMap["barcodeFormat"] as? String ?: "QR_CODE"
                        val barcodePropsMap = objMap["printBarcodeProperties"] as? Map<String, Any?>
                        // Same rule as for images: {"barcodeHeight": 120} gives 100, 200, 120, 0,
                        // 0, and a missing map passes null.
                        val barcodeProps = barcodePropsMap?.let {
                            PrintBarcodeProperties(
                                it["canvasHeight"] as? Int ?: 100,
                                it["barcodeWidth"] as? Int ?: 200,
                                it["barcodeHeight"] as? Int ?: 80,
                                it["startDrawPositionX"] as? Int ?: 0,
                                it["startDrawPositionY"] as? Int ?: 0
                            )
                        }
                        printObjects.add(PrintBarcodeObject(contents, barcodeFormat, barcodeProps))
                    }
                }
            }

            // This count can be lower than the document size logged above when entries were
            // dropped.
            Log.i(TAG, "✓ Built ${printObjects.size} print objects successfully")
            Log.i(TAG, "Sending to printer service...")

            // Every object goes to the printer in one call, and the reply comes from the result of
            // that call.
            val printResult = service.print(printObjects)

            Log.i(TAG, "Print result status: ${printResult.status}")
            Log.i(TAG, "Print result message: ${printResult.message}")

            // The status is sent as its toString text, and the message is passed through
            // unchanged.
            result.success(mapOf(
                "status" to printResult.status.toString(),
                "message" to printResult.message
            ))

            Log.i(TAG, "====== PRINT DOCUMENT SUCCESS ======")
        } catch (e: Exception) {
            Log.e(TAG, "❌❌❌ PRINT ERROR: ${e.message}", e)
            Log.e(TAG, "Stack trace:", e)
            result.error("ERROR", e.message, null)
            Log.i(TAG, "====== PRINT DOCUMENT FAILED ======")
        }
    }

    /**
     * Builds one PrintLineObject the same way printDocument builds a LINE entry, and replies with
     * the service's count for that line.
     */
    private fun getMaxCharactersPerLine(call: MethodCall, result: Result) {
        printerService?.let {
            try {
                val lineObjectMap = call.argument<Map<String, Any?>>("printLineObject")
                if (lineObjectMap == null) {
                    result.error("INVALID_ARGUMENTS", "PrintLineObject is required", null)
                    return
                }

                // The text and properties both affect the count, so they are passed as given.
                // Missing text becomes "".
                val data = lineObjectMap["data"] as? String ?: ""
                val propsMap = lineObjectMap["printLineProperties"] as? Map<String, Any?>

                val properties = propsMap?.let {
                    PrintLineProperties(
                        it["fontSize"] as? Int,
                        it["typeface"] as? String,
                        it["textAlignment"] as? String,
                        it["isBold"] as? Boolean,
                        it["isItalic"] as? Boolean,
                        it["isUnderline"] as? Boolean
                    )
                }

                val maxChars = it.getMaxCharactersPerLine(PrintLineObject(data, properties))
                result.success(maxChars)
            } catch (e: Exception) {
                Log.e(TAG, "Error getting max characters per line", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "Printer service not connected", null)
    }

    /**
     * Replies with the printer status name and numeric code, and logs both at info level.
     */
    private fun getExtendedStatusOfPrinter(result: Result) {
        Log.i(TAG, "====== GET PRINTER STATUS ======")

        printerService?.let {
            Log.i(TAG, "✓ Printer service is connected")

            try {
                val printerStatus = it.getExtendedStatus()
                Log.i(TAG, "Printer Status: ${printerStatus.status.name}")
                Log.i(TAG, "Printer Status Code: ${printerStatus.statusCode}")

                result.success(mapOf(
                    "status" to printerStatus.status.name,
                    "statusCode" to printerStatus.statusCode
                ))

                Log.i(TAG, "====== GET PRINTER STATUS SUCCESS ======")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error getting extended printer status", e)
                result.error("ERROR", e.message, null)
            }
        } ?: {
            Log.e(TAG, "❌ Printer service NOT connected!")
            result.error("SERVICE_NOT_CONNECTED", "Printer service not connected", null)
        }()
    }

    // ==================== NFC Reader Service ====================

    private fun readNfcData(call: MethodCall, result: Result) {
        // Passes the optional "auth" string to the NFC service and replies with the card's status,
        // uid and data.
        nfcReaderService?.let {
            try {
                // Not checked. A missing value is passed to the service as null.
                val auth = call.argument<String>("auth")
                val cardResult = it.readNfcData(auth)
                result.success(mapOf(
                    "status" to cardResult.status?.name,
                    "uid" to cardResult.uid,
                    "nfcData" to cardResult.nfcData
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error reading NFC data", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "NFC Reader service not connected", null)
    }

    /**
     * Takes no arguments and replies in the same map shape as readNfcData.
     */
    private fun readNfcUID(result: Result) {
        nfcReaderService?.let {
            try {
                val cardResult = it.readNfcUid()
                result.success(mapOf(
                    "status" to cardResult.status?.name,
                    "uid" to cardResult.uid,
                    "nfcData" to cardResult.nfcData
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error reading NFC UID", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "NFC Reader service not connected", null)
    }

    /**
     * Requires a "mifareSectorRequest" argument and replies with status, uid and sector data.
     */
    private fun readMifareSectors(call: MethodCall, result: Result) {
        nfcReaderService?.let {
            try {
                val requestMap = call.argument<Map<String, Any?>>("mifareSectorRequest")
                if (requestMap == null) {
                    result.error("INVALID_ARGUMENTS", "MifareSectorRequest is required", null)
                    return
                }
                val request = MifareSectorRequest(
                    emptyList<Any>(),
                    false
                )
                val cardResult = it.readMifareSectors(request)
                // This reply uses the key "data", while the other NFC and chip-card replies use
                // "nfcData".
                result.success(mapOf(
                    "status" to cardResult.status?.name,
                    "uid" to cardResult.uid,
                    "data" to cardResult.data
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error reading Mifare sectors", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "NFC Reader service not connected", null)
    }

    /**
     * Writes the given data through the NFC service and replies in the same shape as readNfcData.
     */
    private fun writeNfcData(call: MethodCall, result: Result) {
        nfcReaderService?.let {
            try {
                val auth = call.argument<String>("auth")
                val data = call.argument<String>("data")
                // Neither auth nor data is checked, so either one can reach the service as null.
                val cardResult = it.writeNfcData(auth, data)
                result.success(mapOf(
                    "status" to cardResult.status?.name,
                    "uid" to cardResult.uid,
                    "nfcData" to cardResult.nfcData
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error writing NFC data", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "NFC Reader service not connected", null)
    }

    /**
     * Needs the same argument check as readMifareSectors, but its reply carries "nfcData" instead
     * of "data".
     */
    private fun writeMifareSectors(call: MethodCall, result: Result) {
        nfcReaderService?.let {
            try {
                val requestMap = call.argument<Map<String, Any?>>("mifareSectorRequest")
                if (requestMap == null) {
                    result.error("INVALID_ARGUMENTS", "MifareSectorRequest is required", null)
                    return
                }
                val request = MifareSectorRequest(
                    emptyList<Any>(),
                    false
                )
                val cardResult = it.writeMifareSectors(request)
                result.success(mapOf(
                    "status" to cardResult.status?.name,
                    "uid" to cardResult.uid,
                    "nfcData" to cardResult.nfcData
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error writing Mifare sectors", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "NFC Reader service not connected", null)
    }

    // ==================== ChipCard Reader Service ====================

    private fun openCardReader(call: MethodCall, result: Result) {
        // Opens the chip-card reader and replies with the status name and the card's
        // answer-to-reset value under "atr".
        chipCardReaderService?.let {
            try {
                // The Dart int arrives as Int and is widened to Long. A missing value uses 5000;
                // for example, 3000 becomes 3000L.
                val timeout = call.argument<Int>("timeout")?.toLong() ?: 5000L
                val cardResult = it.open(timeout)
                result.success(mapOf(
                    "status" to cardResult.status.name,
                    "atr" to cardResult.atr
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error opening card reader", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ChipCard Reader service not connected", null)
    }

    /**
     * Sends true only after close returns. If close throws, the reply is "ERROR" instead.
     */
    private fun closeCardReader(result: Result) {
        chipCardReaderService?.let {
            try {
                it.close()
                result.success(true)
            } catch (e: Exception) {
                Log.e(TAG, "Error closing card reader", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ChipCard Reader service not connected", null)
    }

    /**
     * Sends raw APDU bytes to the open card and replies with the status and the response bytes.
     */
    private fun sendAPDU(call: MethodCall, result: Result) {
        chipCardReaderService?.let {
            try {
                // Must be sent from Dart as a Uint8List, which the standard codec delivers as a
                // ByteArray.
                val apduData = call.argument<ByteArray>("apdu")
                // A missing buffer size defaults to 255, and a missing close flag defaults to
                // false. Both are read before the APDU check, which does not change the result.
                val bufferSize = call.argument<Int>("bufferSize") ?: 255
                val closeAfterResponse = call.argument<Boolean>("closeAfterResponse") ?: false
                if (apduData == null) {
                    result.error("INVALID_ARGUMENTS", "APDU data is required", null)
                    return
                }
                val apduResult = it.sendApdu(apduData, bufferSize, closeAfterResponse)
                result.success(mapOf(
                    "status" to apduResult.status?.name,
                    "responseData" to apduResult.responseData
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error sending APDU", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ChipCard Reader service not connected", null)
    }

    /**
     * Reads the card UID through the chip-card service and uses the same reply keys as the NFC
     * readers.
     */
    private fun readChipCardUID(result: Result) {
        chipCardReaderService?.let {
            try {
                val cardResult = it.readUid()
                result.success(mapOf(
                    "status" to cardResult.status?.name,
                    "uid" to cardResult.uid,
                    "nfcData" to cardResult.nfcData
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error reading chip card UID", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ChipCard Reader service not connected", null)
    }

    /**
     * Reads identity-card data for the given country code and replies with status, uid and data.
     */
    private fun readEidData(call: MethodCall, result: Result) {
        chipCardReaderService?.let {
            try {
                val isoCountryCode = call.argument<String>("isoCountryCode")
                // A missing country code falls back to "BE".
                val cardResult = it.readEidData(isoCountryCode ?: "BE")
                result.success(mapOf(
                    "status" to cardResult.status?.name,
                    "uid" to cardResult.uid,
                    "nfcData" to cardResult.nfcData
                ))
            } catch (e: Exception) {
                Log.e(TAG, "Error reading eID data", e)
                result.error("ERROR", e.message, null)
            }
        } ?: result.error("SERVICE_NOT_CONNECTED", "ChipCard Reader service not connected", null)
    }

    // ==================== Activity Lifecycle ====================

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Switches to the activity before binding, so the six bindings belong to this activity's
        // context.
        context = binding.activity
        bindToServices()
    }

    /**
     * The bindings belong to the activity that goes away with a configuration change, so they are
     * released here and made again from the new activity in onReattachedToActivityForConfigChanges.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Goes through the normal attach path, which sets the new activity as context and starts
        // all six bindings again.
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        // The context field is not cleared here, so it keeps the detached activity until the next
        // attach or the engine detaches.
        unbindFromServices()
    }

    /**
     * Takes the plugin off the channel, releases the bindings and drops the context, in that
     * order.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removing the handler first means no new calls reach a handler while the services are
        // being unbound.
        channel.setMethodCallHandler(null)
        unbindFromServices()
        // Cleared last, because unbindFromServices needs it. After this, bindToServices would log
        // an error and return without binding.
        context = null
    }
}
