/*
 * Holds the game's options, statistics and saves in one shared singleton and moves them to and
 * from Android shared preferences as JSON strings. saveProgress encodes every field with the
 * encode helpers and stores them all in one edit. The load and parse methods turn those stored
 * strings back into the in-memory fields. Saves and statistics are kept per suffix 4, 5 and 6,
 * while each pack in packItems has a completion flag and a save in packSaves at the same index.
 */
package app.ui

import android.content.Context
import com.google.gson.JsonParser
import org.json.JSONArray
import org.json.JSONObject

object GameProgress {
    /**
     * Only isCompleted is mutable; loadPackItems sets it and encodePackItems writes it out.
     */
    data class PackItem(
        val textureNumber: Int,
        val name: String,
        val mode: Int,
        val defaultSave: List<Int>,
        var isCompleted: Boolean = false
    )

    // Preferences
    var optionTimer = true
    var optionQuickStart = false
    var optionQuickComplete = false
    var currentMode = 4
    var rate: Int = 2
    /**
     * Both timestamps default to the moment the object is first accessed, since Kotlin initializes
     * an object on first use; saveProgress then stores whatever value they hold.
     */
    var lastAdsTime: Long = System.currentTimeMillis()
    var version: String = "1.1.17"
    var firstOpenTime: Long = System.currentTimeMillis()
    
    var retention1 = false
    var retention3 = false
    var retention7 = false
    var retention30 = false
    var retention60 = false
    var retention90 = false
    var retention120 = false
    var retention150 = false
    var retention180 = false

    // Statistics
    var statistics4: List<Map<String, Long>> = mutableListOf()
    var statistics5: List<Map<String, Long>> = mutableListOf()
    var statistics6: List<Map<String, Long>> = mutableListOf()

    // Save
    var save4: Map<String, Any> = createEmptySave()
    var save5: Map<String, Any> = createEmptySave()
    var save6: Map<String, Any> = createEmptySave()

    // Pack data
    val packItems = listOf(
        PackItem(1, "Beehive", 4, mutableListOf(5, 7, 2, 10, 12, 0, 8, 14, 11, 13, 6, 3, 15, 9, 4, 1)),
        PackItem(2, "Goat", 4, mutableListOf(2, 11, 6, 14, 7, 15, 4, 12, 10, 13, 3, 9, 5, 0, 1, 8)),
        PackItem(3, "Tractor", 4, mutableListOf(0, 13, 7, 14, 15, 1, 10, 6, 5, 12, 3, 2, 8, 11, 9, 4)),
        PackItem(4, "Turkey", 4, mutableListOf(0, 15, 1, 8, 6, 13, 9, 3, 10, 12, 2, 11, 5, 4, 14, 7)),
        PackItem(5, "Barn", 4, mutableListOf(11, 12, 0, 9, 8, 7, 14, 13, 6, 4, 2, 3, 5, 15, 1, 10)),
        PackItem(6, "Girl", 4, mutableListOf(0, 4, 13, 2, 5, 7, 11, 10, 1, 6, 9, 3, 14, 15, 12, 8)),
        PackItem(7, "Goose", 4, mutableListOf(4, 2, 1, 5, 8, 3, 12, 9, 0, 6, 15, 13, 7, 10, 11, 14)),
        PackItem(8, "Hedgehog", 4, mutableListOf(0, 9, 14, 1, 10, 11, 8, 6, 5, 15, 2, 12, 7, 13, 4, 3)),
        PackItem(9, "Ladybug", 4, mutableListOf(7, 13, 15, 2, 10, 14, 12, 11, 5, 6, 4, 8, 9, 0, 3, 1)),
        PackItem(10, "Boy", 4, mutableListOf(3, 12, 14, 10, 11, 0, 7, 1, 5, 8, 2, 6, 4, 13, 15, 9)),
        PackItem(11, "Pig", 5, mutableListOf(1, 8, 18, 5, 0, 7, 3, 21, 22, 24, 20, 6, 2, 13, 11, 12, 10, 15, 4, 16, 14, 23, 9, 19, 17)),
        PackItem(12, "Horse", 5, mutableListOf(9, 23, 17, 4, 8, 13, 12, 15, 18, 20, 10, 1, 5, 14, 3, 6, 22, 16, 0, 24, 21, 2, 11, 7, 19)),
        PackItem(13, "Cat", 5, mutableListOf(11, 22, 5, 2, 9, 4, 0, 10, 20, 18, 15, 13, 21, 14, 7, 3, 19, 17, 12, 1, 8, 6, 16, 24, 23)),
        PackItem(14, "Chicken", 5, mutableListOf(12, 6, 3, 19, 0, 2, 13, 22, 4, 18, 8, 16, 24, 7, 11, 1, 20, 23, 17, 9, 21, 10, 15, 5, 14)),
        PackItem(15, "Cow", 5, mutableListOf(4, 24, 3, 1, 7, 12, 11, 6, 21, 19, 22, 16, 15, 20, 18, 17, 14, 8, 9, 5, 0, 2, 10, 23, 13)),
        PackItem(16, "Frog", 5, mutableListOf(3, 11, 22, 14, 7, 15, 0, 17, 8, 16, 5, 23, 2, 18, 9, 13, 1, 21, 6, 10, 24, 19, 20, 4, 12)),
        PackItem(17, "Rabbit", 5, mutableListOf(8, 20, 7, 21, 10, 13, 11, 5, 0, 15, 12, 4, 24, 2, 6, 9, 19, 23, 16, 1, 3, 18, 17, 14, 22)),
        PackItem(18, "Snake", 5, mutableListOf(21, 3, 1, 9, 11, 13, 6, 23, 8, 18, 7, 10, 0, 19, 5, 4, 17, 16, 15, 12, 2, 14, 24, 22, 20)),
        PackItem(19, "Beaver", 6, mutableListOf(13, 2, 30, 7, 29, 17, 16, 32, 34, 15, 25, 5, 24, 10, 3, 28, 19, 33, 22, 27, 31, 6, 14, 26, 11, 4, 1, 12, 0, 23, 20, 9, 8, 35, 18, 21)),
        PackItem(20, "Cock", 6, mutableListOf(16, 15, 26, 10, 7, 32, 24, 4, 27, 0, 11, 19, 5, 14, 13, 25, 17, 28, 18, 29, 3, 31, 21, 22, 8, 6, 2, 12, 34, 35, 1, 9, 20, 33, 23, 30)),
        PackItem(21, "Duck", 6, mutableListOf(8, 30, 12, 18, 2, 9, 6, 19, 3, 10, 20, 28, 34, 7, 0, 27, 29, 31, 11, 22, 4, 13, 21, 32, 16, 14, 25, 1, 33, 23, 15, 17, 26, 35, 24, 5)),
        PackItem(22, "Fisherman", 6, mutableListOf(3, 24, 1, 15, 30, 5, 28, 20, 29, 32, 25, 12, 13, 27, 31, 6, 26, 16, 22, 33, 4, 34, 14, 7, 0, 8, 11, 9, 17, 19, 2, 10, 23, 21, 35, 18)),
        PackItem(23, "Sheep", 6, mutableListOf(5, 7, 3, 11, 26, 29, 20, 1, 23, 34, 15, 6, 27, 25, 8, 12, 0, 9, 31, 2, 10, 16, 21, 24, 13, 30, 14, 4, 28, 35, 22, 32, 17, 33, 18, 19))
    )

    /**
     * One save per pack, indexed like packItems, so the size 23 equals the pack count; each slot
     * gets its own empty save.
     */
    val packSaves = MutableList(23) { createEmptySave() }

    /**
     * Flags are assigned by position, so the first stored value goes to Beehive; an empty array
     * leaves every flag as it was.
     */
    fun loadPackItems(itemsString: String) {
        val array = JsonParser.parseString(itemsString).asJsonArray
        if (array.count() > 0) {
            for (i in 0 until array.count()) {
                packItems[i].isCompleted = array[i].asBoolean
            }
        }
    }

    /**
     * Each element is itself a JSON string, because encodePackSaves stores encoded saves as
     * strings, so it is read with asString and parsed a second time by parseSaveObject.
     */
    fun loadPackSaves(savesString: String) {
        val array = JsonParser.parseString(savesString).asJsonArray
        if (array.count() > 0) {
            for (i in 0 until array.count()) {
                val str = array[i].asString
                packSaves[i] = parseSaveObject(str)
            }
        }
    }

    /**
     * A missing "game" array gives an empty list and a missing "time" gives 0; JSON that is not an
     * object yields an empty save. For example {"game":[3,1],"time":42} becomes game [3, 1] with
     * time 42.
     */
    fun parseSaveObject(saveString: String): Map<String, Any> {
        val json = JsonParser.parseString(saveString)
        return if (json.isJsonObject) {
            val saveObject = json.asJsonObject
            val gameArray = saveObject.getAsJsonArray("game")?.map { it.asInt } ?: mutableListOf<Int>()
            val gameTime = saveObject.get("time")?.asInt ?: 0
            mapOf("game" to gameArray, "time" to gameTime)
        } else {
            createEmptySave()
        }
    }

    /**
     * Expects a JSON array of objects that each carry both "date" and "time", as encodeStatistics
     * writes them; entries keep their stored order.
     */
    fun parseStatistics(statisticsString: String): List<Map<String, Long>> {
        val array = JsonParser.parseString(statisticsString).asJsonArray
        val sts = mutableListOf<Map<String, Long>>()
        for (element in array) {
            val obj = element.asJsonObject
            sts.add(mapOf(
                "date" to obj.get("date").asLong,
                "time" to obj.get("time").asLong
            ))
        }
        return sts
    }

    fun saveProgress(context: Context) {
        // This name matches the file Android uses for an app's default shared preferences, so code
        // reading the default preferences sees these keys.
        val prefs = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE) ?: return
        // All keys go into one editor and are committed together; apply() writes to disk in the
        // background without blocking the caller.
        with(prefs.edit()) {
            putString("statistics4", encodeStatistics(statistics4))
            putString("statistics5", encodeStatistics(statistics5))
            putString("statistics6", encodeStatistics(statistics6))
            putString("save4", encodeSave(save4))
            putString("save5", encodeSave(save5))
            putString("save6", encodeSave(save6))
            putString("packItems", encodePackItems())
            putString("packSaves", encodePackSaves())
            putInt("currentMode", currentMode)
            putBoolean("optionTimer", optionTimer)
            putBoolean("optionQuickStart", optionQuickStart)
            putBoolean("optionQuickComplete", optionQuickComplete)
            putInt("rate", rate)
            putLong("lastAdsTime", lastAdsTime)
            putString("version", version)
            putLong("firstOpenTime", firstOpenTime)
            putBoolean("retention1", retention1)
            putBoolean("retention3", retention3)
            putBoolean("retention7", retention7)
            putBoolean("retention30", retention30)
            putBoolean("retention60", retention60)
            putBoolean("retention90", retention90)
            putBoolean("retention120", retention120)
            putBoolean("retention150", retention150)
            putBoolean("retention180", retention180)
            apply()
        }
    }

    /**
     * JSONObject(map) turns each map into an object holding the same "date" and "time" keys, so
     * the result is an array that parseStatistics can read back.
     */
    fun encodeStatistics(statisticsArray: List<Map<String, Long>>): String {
        val json = JSONArray()
        for (map in statisticsArray) {
            json.put(JSONObject(map))
        }
        return json.toString()
    }

    /**
     * Writes only the completion flags, one boolean per pack in list order, which loadPackItems
     * reads back by index.
     */
    fun encodePackItems(): String {
        val json = JSONArray()
        for (item in packItems) {
            json.put(item.isCompleted)
        }
        return json.toString()
    }

    /**
     * Each save becomes a JSON string element rather than a nested object, giving an array of
     * strings.
     */
    fun encodePackSaves(): String {
        val json = JSONArray()
        for (save in packSaves) {
            json.put(encodeSave(save))
        }
        return json.toString()
    }

    /**
     * A "game" value that fails the MutableList<Int> cast is written as an empty array, and a
     * "time" that is not an Int as 0. For example game [2, 0] with time 5 gives
     * {"game":[2,0],"time":5}, which parseSaveObject reads back.
     */
    fun encodeSave(save: Map<String, Any>): String {
        val json = JSONArray()
        val game = save["game"] as? MutableList<Int> ?: emptyList()
        for (g in game) json.put(g)
        
        val obj = JSONObject()
        obj.put("game", json)
        obj.put("time", save["time"] as? Int ?: 0)
        return obj.toString()
    }

    /**
     * Builds a new mutable list on every call, so separate saves such as the packSaves slots never
     * share one game list.
     */
    fun createEmptySave(): Map<String, Any> {
        return mapOf("game" to mutableListOf<Int>(), "time" to 0)
    }
}
