package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the portal's database: users, their terminals, cards, saved transfer cards and
 * transactions, in memory. The gateway stand-in adds the transactions it completes.
 */
public class PortalStore {

    public static class Card {
        public String cardNo;
        public String bankNm;
        public String bankCd;
        public String cardTp;
        /** The cardholder's name, which the gateway shows to one transferring to the card. */
        public String holder;

        /** The number as the portal shows it: first four and last four digits. */
        public String masked() {
            return cardNo.substring(0, 4) + "********" + cardNo.substring(cardNo.length() - 4);
        }
    }

    public static class Transaction {
        public String cardNo;
        public String termSn;
        public String transTime;
        public String transAmount;
        public String transCurr = "156";
        public String mchntName;
        public String transTp;
        public String transStatus = "00";
        public String transStn;
    }

    /** An order a merchant shows as a QR code (its tn is the transNumber): amount in fen, time yyyyMMddHHmmss. */
    public static class Order {
        public String transNumber;
        public String merId;
        public String merName;
        public String orderNumber;
        public String orderAmount;
        public String orderTime;
        public final List<Discount> discounts = new ArrayList<>();
        public transient boolean paid;
        /** The random number issued for the discount chosen, which the payment carries. */
        public transient String rcode;
        /** What the QR notify server was told of it, in order. */
        public final transient List<String> notices = new ArrayList<>();

        public Discount discount(String discountId) {
            for (Discount discount : discounts) {
                if (discount.discountId.equals(discountId)) {
                    return discount;
                }
            }
            return null;
        }
    }

    /** A transit card: its number and balance in fen. */
    public static class TransitCard {
        public String ytNo;
        public long balance;
    }

    /** A discount on an order: usable when its result code is 00 and it succeeded. */
    public static class Discount {
        public String activityName;
        public int discountAmount;
        public String discountId;
        public String resultCode;
        public boolean success;
    }

    public static class TransferCard {
        public String seqId;
        public String fwdCardNo;
        public String fwdUserNm;
        public String fwdBankNm;
        public String mobile;
    }

    public static class User {
        public String userId;
        public String mobile;
        public String password;
        public String questionId;
        public String questionTx;
        public String questionAk;
        public final List<Card> cards = new ArrayList<>();
        public final List<TransferCard> transferCards = new ArrayList<>();
        /** The user's transit card (粤通卡), which the gateway charges from the bank card, or null. */
        public TransitCard transitCard;

        public boolean hasQuestion() {
            return questionTx != null;
        }
    }

    private final Map<String, User> usersByMobile = new LinkedHashMap<>();
    /** terminal serial -> the user it is bound to */
    private final Map<String, User> terminals = new LinkedHashMap<>();
    private final List<Transaction> transactions = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** Issuers by the first digits of their card numbers (cardNo holds the prefix). */
    private final List<Card> banks = new ArrayList<>();
    private int nextId = 1;

    public synchronized User addUser(String mobile, String password) {
        User user = new User();
        user.userId = String.format("U%08d", nextId++);
        user.mobile = mobile;
        user.password = password;
        usersByMobile.put(mobile, user);
        return user;
    }

    public synchronized User user(String mobile) {
        return mobile == null ? null : usersByMobile.get(mobile);
    }

    public synchronized User userById(String userId) {
        for (User user : usersByMobile.values()) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    public synchronized void bind(String termSn, User user) {
        terminals.put(termSn, user);
    }

    public synchronized void unbind(String termSn) {
        terminals.remove(termSn);
    }

    public synchronized User userOfTerminal(String termSn) {
        return termSn == null ? null : terminals.get(termSn);
    }

    public synchronized List<String> terminalsOf(User user) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, User> entry : terminals.entrySet()) {
            if (entry.getValue() == user) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public synchronized void addTransaction(Transaction transaction) {
        if (transaction.transStn == null) {
            transaction.transStn = String.format("%06d", nextId++);
        }
        transactions.add(transaction);
    }

    /** The transactions made with the user's cards or on the user's terminals, newest first. */
    public synchronized List<Transaction> transactionsOf(User user) {
        List<String> terms = terminalsOf(user);
        List<Transaction> result = new ArrayList<>();
        for (Transaction transaction : transactions) {
            boolean own = terms.contains(transaction.termSn);
            for (Card card : user.cards) {
                own |= card.cardNo.equals(transaction.cardNo);
            }
            if (own) {
                result.add(0, transaction);
            }
        }
        return result;
    }

    public synchronized Card bankOf(String cardNo) {
        for (Card bank : banks) {
            if (cardNo != null && cardNo.startsWith(bank.cardNo)) {
                return bank;
            }
        }
        return null;
    }

    public synchronized Order order(String transNumber) {
        return transNumber == null ? null : orders.get(transNumber);
    }

    /** A user's card by its number, or null. */
    public synchronized Card card(String cardNo) {
        for (User user : usersByMobile.values()) {
            for (Card card : user.cards) {
                if (card.cardNo.equals(cardNo)) {
                    return card;
                }
            }
        }
        return null;
    }

    public synchronized String nextSeqId() {
        return String.valueOf(nextId++);
    }

    /** Reads users with their question, cards, terminals and transactions, issuers and orders from a JSON seed file. */
    public void load(String path) throws IOException {
        try (Reader reader = new FileReader(path, java.nio.charset.StandardCharsets.UTF_8)) {
            JsonObject seed = new Gson().fromJson(reader, JsonObject.class);
            for (JsonElement bank : array(seed, "banks")) {
                banks.add(new Gson().fromJson(bank, Card.class));
            }
            for (JsonElement element : array(seed, "orders")) {
                Order order = new Gson().fromJson(element, Order.class);
                orders.put(order.transNumber, order);
            }
            for (JsonElement element : seed.getAsJsonArray("users")) {
                JsonObject json = element.getAsJsonObject();
                User user = addUser(json.get("mobile").getAsString(), json.get("password").getAsString());
                if (json.has("question")) {
                    JsonObject question = json.getAsJsonObject("question");
                    user.questionId = question.get("id").getAsString();
                    user.questionTx = question.get("text").getAsString();
                    user.questionAk = question.get("answer").getAsString();
                }
                Gson gson = new Gson();
                for (JsonElement card : array(json, "cards")) {
                    user.cards.add(gson.fromJson(card, Card.class));
                }
                if (json.has("transitCard")) {
                    user.transitCard = gson.fromJson(json.get("transitCard"), TransitCard.class);
                }
                for (JsonElement termSn : array(json, "terminals")) {
                    bind(termSn.getAsString(), user);
                }
                for (JsonElement transaction : array(json, "transactions")) {
                    addTransaction(gson.fromJson(transaction, Transaction.class));
                }
            }
        }
    }

    private static JsonArray array(JsonObject json, String name) {
        return json.has(name) ? json.getAsJsonArray(name) : new JsonArray();
    }
}
