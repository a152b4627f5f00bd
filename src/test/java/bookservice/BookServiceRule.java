package bookservice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/**
 * Starts the book-service stand-in (once) and points the app's server setting at it:
 * {@code @Rule public BookServiceRule service = new BookServiceRule();}
 */
public class BookServiceRule extends ExternalResource {

    private BookService service;

    @Override
    protected void before() {
        service = BookService.startShared();
    }

    public BookService service() {
        return service;
    }

    /**
     * The wallet of the user with that phone in the service's store (made, without coins, when the
     * user has none yet): a test sets its own user's coins on it.
     */
    public JsonObject wallet(String phone) {
        Store store = service.store();
        String userId = store.find("users", "phone", phone).get("id").getAsString();
        JsonObject wallet = store.find("wallets", "userId", userId);
        if (wallet == null) {
            wallet = new JsonObject();
            wallet.addProperty("userId", userId);
            store.add("wallets", wallet);
        }
        return wallet;
    }

    /** http://127.0.0.1:port + path */
    public String url(String path) {
        return service.url() + path;
    }

    /**
     * Runs the main looper until the condition holds (answers arrive from worker threads as
     * messages on it); fails after 30 seconds (a loaded machine answers slowly; a condition that
     * holds returns at once).
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the book service's answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
