package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlin.math.roundToLong
import kotlin.random.Random

/**
 * STAND-IN for the app's backend (its real server can't be had here): a small working replacement
 * on 127.0.0.1, started in-process by the tests and the README's start command. It serves every
 * endpoint of me.ralronex.common.network.Api and the game archives of the games host, keeps its
 * state in memory and computes each answer from the requests. Nothing pays out.
 */
class BackendServer(private val random: Random = Random(7)) {
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val gson = Gson()

    /** Base URL of the API, for the "api.host" system property. */
    val apiHost get() = "http://127.0.0.1:${http.address.port}/"

    /** Base URL of the game archives, for the "games.host" system property. */
    val gamesHost get() = "${apiHost}files/"

    class Withdrawal(val id: Long, val userId: String, val paySystemId: Long, val amount: Double, val account: String?, val createTime: Long) {
        var code: String? = null
        var codeState = "EMPTY"
    }

    class GameSession(val id: Int, val missionId: Int, val level: Int, val startTime: Long) {
        var state = "STARTED"
    }

    class User(val id: String, val refCode: String) {
        var balance = 0.0
        var gained = 0.0
        var gainedRef = 0.0
        var gdprConsent = false
        var paySystemId: Long? = null
        var gameName: String? = null
        var referrer: String? = null
        var banned = false
        val events = mutableListOf<MutableMap<String, Any?>>()
        val usedCodes = mutableSetOf<String>()
        var cashbackCount: Int? = null
        var cashbackEarned = 0.0
        var cashbackTotal = 0.0
        var freeChestAt = 0L
        var blackmarketTries = 0
        var blackmarketWon: Boolean? = null
        var blackmarketCode: String? = null
        val completedLevels = mutableMapOf<Int, Int>()
        var gamesCount = 0
        var bestScore = 0.0
        val watchedStreams = mutableListOf<String>()
        val completedPromos = mutableListOf<Int>()
    }

    val users = mutableMapOf<String, User>()
    private val sessions = mutableMapOf<String, String>()
    private val accounts = mutableMapOf<String, String>()
    private val bannedAccounts = mutableSetOf<String>()
    val withdrawals = mutableListOf<Withdrawal>()
    private val gameSessions = mutableMapOf<Int, GameSession>()

    val paySystems = listOf(
        mapOf("id" to 1L, "title" to "Gold to your game account", "minPaymentSumInCurrency" to 100.0,
            "gameNameRequired" to true, "secretCardEnabled" to true, "meta" to mapOf("youtubeTipVideo" to "tip-gold")),
        mapOf("id" to 2L, "title" to "Gift card", "minPaymentSumInCurrency" to 50.0,
            "gameNameRequired" to false, "secretCardEnabled" to false)
    )
    val bonusCodes = mapOf("WELCOME" to 10.0, "TANKS100" to 100.0)
    val streams = mutableListOf("tank_ace" to 5200, "armor_league" to 3100, "steel_cup" to 870)
    val missions = listOf(
        mapOf("id" to 1, "name" to "Tank run", "icon" to "", "url" to "games/tank-run.zip",
            "config" to mapOf("levels" to listOf(mapOf("score" to 10.0, "reward" to 5.0), mapOf("score" to 30.0, "reward" to 15.0))))
    )
    /** The promo offer that the server sends with the profile as its info message, if any. */
    var promoOffer: Map<String, Any?>? = null
    /** The newest client version and the maintenance message that the server sends with the profile. */
    var clientVersion = 107
    var maintenanceMessage: String? = null
    private val chestPrice = 10.0
    private val chestJackpot = 500L
    private val chestPrizes = listOf("NO_PRIZE" to 0, "SMALL_PRIZE" to 5, "MEDIUM_PRIZE" to 20, "BIG_PRIZE" to 100, "JACKPOT" to chestJackpot.toInt())
    private val chestOdds = listOf(50, 30, 15, 4, 1)
    private val cashbackTasks = 5
    private val cashbackPercent = 10.0
    private val blackmarketPrice = 20.0
    private val blackmarketChance = 25
    private val tournamentStart = System.currentTimeMillis()
    private val tournamentLength = 7 * 24 * 3600_000L
    private val tournamentRewards = listOf(100.0, 50.0, 25.0)
    private var nextId = 1L

    class Call(val method: String, val path: String, val query: Map<String, String>, val body: JsonObject?)
    class Reply(val status: Int, val body: Any?)
    private class Failure(val status: Int, val code: String, message: String) : Exception(message)

    fun start(): BackendServer {
        http.createContext("/") { exchange -> serve(exchange) }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    // --- what tests and the start command may set -----------------------------------------

    fun userOfAccount(account: String) = users[accounts[account]]

    fun banAccount(account: String) {
        bannedAccounts += account
        userOfAccount(account)?.banned = true
    }

    /** Credits the user as an offer would, with the event the app shows for it. */
    fun credit(user: User, amount: Double, type: Int = 2) = synchronized(this) { earn(user, amount, type) }

    // --- the HTTP side -------------------------------------------------------------------------

    private fun serve(exchange: HttpExchange) {
        val reply = try {
            val uri = exchange.requestURI
            val query = uri.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.associate {
                val (k, v) = (it.split('=', limit = 2) + "").take(2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            } ?: emptyMap()
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) null else gson.fromJson(text, JsonObject::class.java)
            synchronized(this) { route(Call(exchange.requestMethod, uri.path, query, body)) }
        } catch (e: Failure) {
            Reply(e.status, mapOf("exception" to mapOf("code" to e.code, "message" to e.message)))
        }
        val bytes = when (val b = reply.body) {
            is ByteArray -> b
            else -> gson.toJson(b ?: emptyMap<String, Any>()).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", if (reply.body is ByteArray) "application/zip" else "application/json")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun ok(body: Any?) = Reply(200, body)

    private fun route(c: Call): Reply {
        val p = c.path.trimEnd('/').split('/').filter { it.isNotEmpty() }
        fun at(vararg parts: String) = p.at(*parts)
        return when {
            at("files", "games", "*") -> ok(gameArchive(p[2].removeSuffix(".zip")))
            at("wot", "authorize") -> signIn("google", c.query["id_token"].orEmpty())
            at("wot", "auth") -> signIn("facebook", c.body?.getAsJsonObject("credentials")?.get("token")?.asString.orEmpty())
            at("track") -> ok(emptyMap<String, Any>())
            at("offers", "trackings", "*", "complete") -> completePromo(user(c, "sessionId"), p[2].toInt())
            at("offers", "direct", "*") -> ok(mapOf("url" to "https://offers.example/${p[2]}?user=${user(c, "id_token").id}"))
            else -> userRoute(c, p, user(c, "id_token"))
        }
    }

    /** Whether the path has these parts, "*" standing for any one. */
    private fun List<String>.at(vararg parts: String) = size == parts.size && parts.indices.all { parts[it] == "*" || parts[it] == this[it] }

    private fun userRoute(c: Call, p: List<String>, u: User): Reply {
        fun at(vararg parts: String) = p.at(*parts)
        return when {
            at("wot", "agreement", "accept") -> ok(emptyMap<String, Any>().also { u.gdprConsent = true })
            at("wot", "account") -> ok(profile(u, c.query["readEvents"] == "true"))
            at("wot", "signup") -> signUp(u, c)
            at("wot", "events") -> events(u, c.query["before"]?.toLongOrNull())
            at("wot", "bonus-code", "use") -> useBonusCode(u, c.query["code"].orEmpty())
            at("wot", "chest", "info") -> ok(chestInfo(u))
            at("wot", "chest", "attempt") -> chestAttempt(u)
            at("withdrawals", "v2") -> if (c.method == "POST") createWithdrawal(u, c.body!!) else listWithdrawals(u, c.query)
            at("withdrawals", "v2", "blackmarket") -> ok(blackmarket(u, c.query["paySystemId"]!!.toLong()))
            at("withdrawals", "v2", "blackmarket", "try") -> blackmarketTry(u, c.body!!.get("paySystemId").asLong)
            at("withdrawals", "v2", "*", "take") -> takeCode(u, p[2].toLong())
            at("withdrawals", "v2", "*", "activate") -> activateCode(u, p[2].toLong())
            at("cashback") -> cashback(u)
            at("cashback", "start") -> cashbackStart(u)
            at("cashback", "take") -> cashbackTake(u)
            at("twitch", "streams") -> ok(streams.take(c.query["limit"]?.toInt() ?: 10).map(::stream))
            at("twitch", "streams", "*") -> ok(stream(streams.first { it.first == p[2] }))
            at("twitch", "tournament", "top") -> ok(streams.sortedByDescending { it.second }.map(::stream))
            at("twitch", "start") -> watch(u, c.body!!.get("streamerId").asString)
            at("games", "settings") -> ok(gamesSettings(u))
            at("games", "top") -> ok(gamesTop(u))
            at("games", "*", "start") -> gameStart(u, p[1].toInt())
            at("games", "*", "finish") -> gameFinish(u, p[1].toInt(), c.body!!.get("score").asDouble)
            at("games", "*", "cancel") -> ok(emptyMap<String, Any>().also { gameSessions[p[1].toInt()]?.state = "CANCELED" })
            else -> throw Failure(404, "NOT_FOUND", "No such endpoint: ${c.method} ${c.path}")
        }
    }

    private fun user(c: Call, param: String): User =
        sessions[c.query[param]]?.let { users[it] } ?: throw Failure(401, "UNAUTHORIZED", "Your session has ended, sign in again")

    // --- sign-in and profile -------------------------------------------------------------------

    /**
     * A Google id token is "gsi.<account>", a Facebook token "fb.<account>", as the sign-in
     * stand-ins issue them. A new account gets a user; each sign-in a new session.
     */
    private fun signIn(provider: String, token: String): Reply {
        val prefix = if (provider == "google") "gsi." else "fb."
        if (!token.startsWith(prefix) || token.length == prefix.length) throw Failure(403, "INVALID_TOKEN", "The sign-in token is not valid")
        val account = "$provider:" + token.removePrefix(prefix)
        if (account in bannedAccounts) throw Failure(403, "ACCOUNT_BANNED", "This account is banned")
        val userId = accounts.getOrPut(account) {
            val id = "u${nextId++}"
            users[id] = User(id, "TANK" + id.uppercase())
            id
        }
        val session = UUID.randomUUID().toString()
        sessions[session] = userId
        return ok(mapOf("sessionId" to session, "userId" to userId))
    }

    private fun profile(u: User, readEvents: Boolean): Map<String, Any?> {
        val events = u.events.filter { it["read"] != true }.map { it - "read" }
        if (readEvents) u.events.forEach { it["read"] = true }
        return mapOf(
            "user" to mapOf("id" to u.id, "refCode" to u.refCode, "balance" to u.balance, "gained" to u.gained,
                "gainedRef" to u.gainedRef, "minSum" to minSum(u), "gameName" to u.gameName,
                "paySystemId" to u.paySystemId, "gdprConsent" to u.gdprConsent),
            "ps" to paySystems,
            "events" to events,
            "messages" to mapOf(
                "message.withdrawal_warning" to "Payouts reach your account within a day",
                "message.withdrawal_instruction" to "Choose how to receive your gold and enter the account it goes to",
                "message.withdrawal_condition" to "The smallest payout is ${minSum(u).toInt()} gold"),
            "message" to promoOffer?.let { mapOf("title" to it["title"], "text" to it["description"], "offer" to it) },
            "currentClientVersion" to clientVersion,
            "appUrl" to "market://details?id=me.ralronex.tanks",
            "maintenanceMessage" to maintenanceMessage,
            "cashbackConfig" to mapOf("count" to cashbackTasks, "percent" to cashbackPercent),
            "bonusConfig" to mapOf("referrerCompletionPercent" to 10, "referralInviteBonus" to 1000),
            "showVideoAdsButton" to true,
            "twitchConfig" to mapOf("cybersportEnabled" to true, "loadingOnAppStart" to false, "channels" to streams.map { it.first }),
            "twitchChannel" to stream(streams.first()),
            "offersProvider" to "TAPJOY",
            "providers" to providers(u),
            "hasFreeLotteryAttempt" to (u.freeChestAt <= System.currentTimeMillis()),
            "nextFreeLotteryAttempt" to (u.freeChestAt - System.currentTimeMillis()).coerceAtLeast(0)
        )
    }

    /** Credentials of the offer walls that this server works with, per user. */
    private fun providers(u: User) = mapOf(
        "TAPJOY" to mapOf("sdkKey" to "tj-key"),
        "FYBER" to mapOf("appId" to "fyber-app"),
        "ADGEM" to mapOf("appKey" to "4217"),
        "ADGATE" to mapOf("appId" to "adgate-wall"),
        "AYET" to mapOf("appId" to "ayet-app", "appKey" to "ayet-key", "placement" to "ayet-wall"),
        "ADJOE" to mapOf("appKey" to "adjoe-key", "appId" to "adjoe-secret", "multiplier" to "1.5"),
        "TAPRESEARCH" to mapOf("apiKey" to "tr-key", "placementId" to "tr-wall"),
        "INBRAIN" to mapOf("appId" to "inbrain-app", "appKey" to "inbrain-secret"),
        "UNITYADS" to mapOf("appId" to "unity-game"),
        "MINI_GAMES" to mapOf("userId" to u.id)
    )

    private fun minSum(u: User) = paySystems.firstOrNull { it["id"] == u.paySystemId }?.get("minPaymentSumInCurrency") as Double? ?: 50.0

    /**
     * Saves the pay system and game name given as parameters; a referral code links the new user
     * to the user who shared it.
     */
    private fun signUp(u: User, c: Call): Reply {
        c.query["paysystem"]?.let { ps ->
            u.paySystemId = paySystems.firstOrNull { it["id"] == ps.toLong() }?.let { ps.toLong() }
                ?: throw Failure(400, "INVALID_PAYSYSTEM", "No such pay system")
        }
        c.query["gname"]?.let {
            if (it.isBlank()) throw Failure(400, "GAME_NAME_EMPTY", "Enter your nickname")
            u.gameName = it
        }
        c.query["referrer"]?.takeIf { it.isNotBlank() && u.referrer == null }?.let {
            if (!linkReferrer(u, it)) throw Failure(400, "REFERRER_NOT_FOUND", "There is no player with this code")
        }
        return ok(profile(u, false))
    }

    private fun linkReferrer(u: User, code: String): Boolean {
        val referrer = users.values.firstOrNull { it.refCode.equals(code, true) && it !== u } ?: return false
        u.referrer = referrer.id
        referrer.events += event(3, 0)
        return true
    }

    private fun event(type: Int, payment: Long, message: String? = null) =
        mutableMapOf<String, Any?>("id" to nextId++, "type" to type, "payment" to payment, "message" to message, "createTime" to System.currentTimeMillis())

    /** Credits the user, counts a cashback task and pays the referrer its share. */
    private fun earn(u: User, amount: Double, type: Int) {
        u.balance += amount
        u.gained += amount
        u.events += event(type, (amount * 100).roundToLong())
        u.cashbackCount?.let {
            u.cashbackCount = it + 1
            u.cashbackEarned += amount
        }
        users[u.referrer]?.let { r ->
            val share = amount * 0.1
            r.balance += share
            r.gainedRef += share
            r.events += event(4, (share * 100).roundToLong())
        }
    }

    private fun events(u: User, before: Long?): Reply {
        val page = u.events.sortedByDescending { it["id"] as Long }.filter { before == null || (it["id"] as Long) < before }.take(20)
        return ok(mapOf("data" to page.map { it - "read" }, "next" to (page.lastOrNull()?.get("id") ?: 0)))
    }

    private fun useBonusCode(u: User, code: String): Reply {
        if (code.isBlank()) throw Failure(400, "CODE_EMPTY", "Enter a code")
        val key = code.uppercase()
        if (key in u.usedCodes) throw Failure(400, "CODE_ALREADY_USED", "You have already used this code")
        val value = bonusCodes[key]
        if (value == null) {
            if (u.referrer == null && linkReferrer(u, code)) {
                u.usedCodes += key
                return ok(mapOf("payment" to 0, "balance" to u.balance))
            }
            throw Failure(400, "CODE_NOT_FOUND", "There is no such code")
        }
        u.usedCodes += key
        earn(u, value, 2)
        return ok(mapOf("payment" to (value * 100).roundToLong(), "balance" to u.balance))
    }

    // --- chest -------------------------------------------------------------------------------

    private fun chestInfo(u: User) = mapOf(
        "price" to chestPrice, "jackpotPayment" to chestJackpot, "balance" to u.balance,
        "hasFreeLotteryAttempt" to (u.freeChestAt <= System.currentTimeMillis()),
        "nextFreeLotteryAttempt" to (u.freeChestAt - System.currentTimeMillis()).coerceAtLeast(0)
    )

    /** A free attempt a day; else paid from the balance. The prize is drawn from the odds table. */
    private fun chestAttempt(u: User): Reply {
        val now = System.currentTimeMillis()
        if (u.freeChestAt <= now) {
            u.freeChestAt = now + 24 * 3600_000L
        } else {
            if (u.balance < chestPrice) throw Failure(400, "NO_BALANCE", "Not enough gold to open the chest")
            u.balance -= chestPrice
        }
        var roll = random.nextInt(100)
        val index = chestOdds.indexOfFirst { roll -= it; roll < 0 }
        val (prize, payment) = chestPrizes[index]
        if (payment > 0) earn(u, payment.toDouble(), 2)
        return ok(mapOf("lotteryPrizeName" to prize, "payment" to payment, "balance" to u.balance) + chestInfo(u).filterKeys { it.endsWith("Attempt") })
    }

    // --- withdrawals -------------------------------------------------------------------------

    private fun state(w: Withdrawal, u: User): Pair<String, String?> {
        val ps = paySystems.first { it["id"] == w.paySystemId }
        return when {
            w.code != null -> "SUCCESS" to null
            u.banned -> "NOT_READY" to "ACCOUNT_BANNED"
            ps["gameNameRequired"] == true && u.gameName == null -> "NOT_READY" to "GAME_UID_NOT_DEFINED"
            else -> "READY" to null
        }
    }

    private fun withdrawalJson(w: Withdrawal): Map<String, Any?> {
        val u = users.getValue(w.userId)
        val (state, reason) = state(w, u)
        return mapOf("id" to w.id, "state" to state, "notReadyReason" to reason, "account" to (w.account ?: u.gameName),
            "paymentInCurrency" to w.amount.toInt(), "paySystem" to paySystems.first { it["id"] == w.paySystemId },
            "giftCode" to mapOf("code" to w.code, "state" to w.codeState), "createTime" to w.createTime)
    }

    private fun listWithdrawals(u: User, q: Map<String, String>): Reply {
        val limit = q["limit"]?.toInt() ?: 50
        val before = q["before"]?.toLong()
        val mine = withdrawals.filter { it.userId == u.id && (before == null || it.id < before) }.sortedByDescending { it.id }
        val page = mine.take(limit)
        return ok(mapOf("data" to page.map(::withdrawalJson), "next" to if (mine.size > limit) page.last().id else null, "balance" to u.balance))
    }

    /** Takes the pay system's smallest sum from the balance when it is enough. */
    private fun createWithdrawal(u: User, body: JsonObject): Reply {
        val psId = body.get("paySystemId").asLong
        val ps = paySystems.firstOrNull { it["id"] == psId } ?: throw Failure(400, "INVALID_PAYSYSTEM", "No such pay system")
        val amount = ps["minPaymentSumInCurrency"] as Double
        if (u.balance < amount) throw Failure(400, "NO_BALANCE", "Your balance is below the smallest payout")
        u.balance -= amount
        withdrawals += Withdrawal(nextId++, u.id, psId, amount, body.get("account")?.takeIf { !it.isJsonNull }?.asString, System.currentTimeMillis())
        return listWithdrawals(u, emptyMap())
    }

    private fun withdrawal(u: User, id: Long) =
        withdrawals.firstOrNull { it.id == id && it.userId == u.id } ?: throw Failure(404, "NOT_FOUND", "No such payout")

    private fun takeCode(u: User, id: Long): Reply {
        val w = withdrawal(u, id)
        if (w.code == null) {
            val (state, _) = state(w, u)
            if (state != "READY") throw Failure(400, "NOT_READY", "This payout is not ready yet")
            w.code = List(4) { (1..4).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("") }.joinToString("-")
            w.codeState = "TAKEN"
        }
        return ok(mapOf("code" to w.code))
    }

    private fun activateCode(u: User, id: Long): Reply {
        val w = withdrawal(u, id)
        if (w.code == null) throw Failure(400, "NO_CODE", "Take the code first")
        w.codeState = "ACTIVATED"
        u.events += event(10, (w.amount * 100).roundToLong())
        return ok(mapOf("code" to w.code))
    }

    // --- blackmarket -------------------------------------------------------------------------

    private fun blackmarket(u: User, psId: Long) = mapOf(
        "paySystemId" to psId, "price" to blackmarketPrice, "chancePercent" to blackmarketChance, "tries" to u.blackmarketTries,
        "won" to u.blackmarketWon, "code" to u.blackmarketCode, "balance" to u.balance
    )

    private fun blackmarketTry(u: User, psId: Long): Reply {
        if (paySystems.none { it["id"] == psId && it["secretCardEnabled"] == true }) throw Failure(400, "INVALID_PAYSYSTEM", "The blackmarket is closed for this pay system")
        if (u.balance < blackmarketPrice) throw Failure(400, "NO_BALANCE", "Not enough gold for a try")
        u.balance -= blackmarketPrice
        u.blackmarketTries++
        u.blackmarketWon = random.nextInt(100) < blackmarketChance
        u.blackmarketCode = if (u.blackmarketWon == true) "BM-" + (1000 + random.nextInt(9000)) else null
        return ok(blackmarket(u, psId))
    }

    // --- cashback ----------------------------------------------------------------------------

    private fun cashbackJson(u: User) = mapOf(
        "count" to u.cashbackCount, "totalCount" to cashbackTasks,
        "value" to u.cashbackEarned * cashbackPercent / 100, "valueTotal" to u.cashbackTotal
    )

    private fun cashback(u: User) =
        if (u.cashbackCount == null) throw Failure(404, "CASHBACK_NOT_STARTED", "Cashback is not started") else ok(cashbackJson(u))

    private fun cashbackStart(u: User): Reply {
        if (u.cashbackCount == null) {
            u.cashbackCount = 0
            u.cashbackEarned = 0.0
        }
        return ok(cashbackJson(u))
    }

    private fun cashbackTake(u: User): Reply {
        val count = u.cashbackCount ?: throw Failure(404, "CASHBACK_NOT_STARTED", "Cashback is not started")
        if (count < cashbackTasks) throw Failure(400, "CASHBACK_NOT_READY", "Complete $cashbackTasks tasks first")
        val value = u.cashbackEarned * cashbackPercent / 100
        u.cashbackCount = 0
        u.cashbackEarned = 0.0
        u.cashbackTotal += value
        u.balance += value
        u.gained += value
        return ok(cashbackJson(u))
    }

    // --- promo offers and streams --------------------------------------------------------------

    private fun completePromo(u: User, trackingId: Int): Reply {
        val first = trackingId !in u.completedPromos
        if (first) u.completedPromos += trackingId
        return ok(mapOf("success" to first))
    }

    private fun stream(s: Pair<String, Int>) = mapOf("id" to s.first, "channel" to mapOf("name" to s.first, "followers" to s.second))

    private fun watch(u: User, streamerId: String): Reply {
        val s = streams.firstOrNull { it.first == streamerId } ?: throw Failure(404, "NOT_FOUND", "No such stream")
        u.watchedStreams += streamerId
        return ok(stream(s))
    }

    // --- mini-games --------------------------------------------------------------------------

    private fun gameUser(u: User) = mapOf("id" to u.id.drop(1).toInt(), "refCode" to u.refCode, "appName" to "tanks",
        "iconUrl" to "", "balanceInCurrency" to "%.2f".format(u.balance), "secondaryBalanceInCurrency" to "%.0f".format(u.bestScore))

    private fun missionJson(u: User, m: Map<String, Any>) = m + ("completedLevel" to (u.completedLevels[m["id"]] ?: 0))

    private fun tournament() = mapOf("id" to 1, "participantsCount" to users.values.count { it.gamesCount > 0 },
        "jackpot" to tournamentRewards.sum(), "startTime" to tournamentStart, "endTime" to tournamentStart + tournamentLength,
        "timeToEndMs" to (tournamentStart + tournamentLength - System.currentTimeMillis()))

    private fun gamesSettings(u: User) = mapOf("user" to gameUser(u), "missions" to missions.map { missionJson(u, it) },
        "tournament" to tournament(), "tournamentMinPoints" to 10.0, "gamesCountToSpecialReward" to 3, "specialReward" to 10)

    private fun gamesTop(u: User): Map<String, Any?> {
        val ranked = users.values.filter { it.bestScore > 0 }.sortedByDescending { it.bestScore }
        val reward = { i: Int -> tournamentRewards.getOrElse(i) { 0.0 } }
        val place = ranked.indexOf(u)
        return mapOf("id" to 1, "user" to gameUser(u), "participantsCount" to ranked.size, "jackpot" to tournamentRewards.sum(),
            "startTime" to tournamentStart, "timeToEndMs" to tournamentStart + tournamentLength - System.currentTimeMillis(),
            "leaderboard" to mapOf(
                "data" to ranked.mapIndexed { i, r -> mapOf("user" to mapOf("refCode" to r.refCode, "iconUrl" to null), "place" to i + 1, "rating" to r.bestScore, "reward" to reward(i)) },
                "userData" to if (place < 0) null else mapOf("user" to gameUser(u), "place" to place + 1, "rating" to u.bestScore, "reward" to reward(place))),
            "rewards" to tournamentRewards, "state" to "RUNNING")
    }

    private fun levels(missionId: Int) = ((missions.first { it["id"] == missionId }["config"] as Map<*, *>)["levels"] as List<*>).map { it as Map<*, *> }

    private fun gameStart(u: User, missionId: Int): Reply {
        val mission = missions.firstOrNull { it["id"] == missionId } ?: throw Failure(404, "NOT_FOUND", "No such game")
        val level = (u.completedLevels[missionId] ?: 0) + 1
        if (level > levels(missionId).size) throw Failure(400, "MISSION_FINISHED", "You have finished this mission")
        val s = GameSession(missionId, missionId, level, System.currentTimeMillis())
        gameSessions[missionId] = s
        return ok(mapOf("id" to s.id, "mission" to missionJson(u, mission), "level" to level, "score" to 0.0, "state" to s.state,
            "startTime" to s.startTime, "gamesCount" to u.gamesCount,
            "events" to listOf(gameEvent("START_LEVEL", level, levels(missionId)[level - 1]["reward"] as Double, 0.0, u.gamesCount))))
    }

    /**
     * A score that reaches the level's goal passes the level and pays its reward; else the level
     * is lost and the game starts over. Every few games pay a frequency reward.
     */
    private fun gameFinish(u: User, missionId: Int, score: Double): Reply {
        val s = gameSessions[missionId]?.takeIf { it.state == "STARTED" } ?: throw Failure(400, "NO_SESSION", "The game was not started")
        val lvl = levels(missionId)[s.level - 1]
        val won = score >= lvl["score"] as Double
        s.state = if (won) "WON" else "LOSE"
        u.gamesCount++
        u.bestScore = maxOf(u.bestScore, score)
        val events = mutableListOf<Map<String, Any?>>()
        var reward: Double? = null
        if (won) {
            reward = lvl["reward"] as Double
            u.completedLevels[missionId] = s.level
            earn(u, reward, 2)
            events += gameEvent("PASS_LEVEL", s.level, reward, score, u.gamesCount)
            if (s.level == levels(missionId).size) events += gameEvent("MISSION_FINISHED", s.level, null, score, u.gamesCount)
        } else {
            events += gameEvent("FAIL_LEVEL", s.level, null, score, u.gamesCount, reset = true)
        }
        if (u.gamesCount % 3 == 0) {
            earn(u, 10.0, 2)
            events += gameEvent("FREQUENCY_REWARD", s.level, 10.0, score, u.gamesCount)
        }
        val mission = missions.first { it["id"] == missionId }
        return ok(mapOf("name" to mission["name"], "mission" to missionJson(u, mission), "level" to s.level, "score" to score, "state" to s.state,
            "reward" to reward, "startTime" to s.startTime, "gamesCount" to u.gamesCount, "events" to events))
    }

    private fun gameEvent(type: String, level: Int, reward: Double?, score: Double, count: Int, reset: Boolean = false) =
        mapOf("type" to type, "showAd" to false, "level" to level, "reward" to reward, "score" to score, "gameCount" to count, "resetGameProcess" to reset)

    /**
     * The archive of a mission's game, built here: a page whose button adds to the score through
     * AndroidFunction.changeScore(score, finish), and reset.js that sets the score back to 0.
     */
    private fun gameArchive(name: String): ByteArray {
        val page = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>$name</title></head>
            |<body><p id="score">0</p><button id="hit" onclick="hit()">Hit</button><button id="end" onclick="end()">End</button>
            |<script>var score = 0;
            |function hit() { score += 10; document.getElementById('score').innerText = score; AndroidFunction.changeScore('' + score, false); }
            |function end() { AndroidFunction.changeScore('' + score, true); }
            |</script></body></html>""".trimMargin()
        val reset = "score = 0; document.getElementById('score').innerText = score;"
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("$name/"))
            zip.closeEntry()
            listOf("index.html" to page, "reset.js" to reset).forEach { (file, text) ->
                zip.putNextEntry(ZipEntry("$name/$file"))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
        return out.toByteArray()
    }
}
