// Stand-in part: the book service (the app's HTTP server): server-built style pages, answered in
// the app's binary protocol (NetWriter) as NdStyleFormData reads them.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.NetWriter;
import bookservice.Store;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * /api/style/page?act=N&id=..[&pi=&ps=]: the style page `id` of data/style_pages.json. Each form
 * there names its style (the protocol's form style code), caption, name, group and the books it
 * lists (a category, "id:<book id>", or "all"); its items are made from data/books.json, page pi of size ps (the
 * form's "size" when not asked), and recordCount is the number of books it lists. A banner (style
 * 2), book list (style 4) or widget button (style 7) item links to the book's chapter list (a readuserdo action). A form's list link (its next
 * pages) is this page with form=<name>, which answers that form alone. An unknown page
 * answers result 1 with the message "no such page".
 */
public class StylePages implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/style/page", "/api/style/signin"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if (ex.path().startsWith("/api/style/signin")) {
            signIn(ex, store);
            return;
        }
        int act = ex.intParam("act", 0);
        JsonObject page = store.find("style_pages", "id", ex.param("id", ""));
        if (page == null) {
            NetWriter failed = new NetWriter(act, 1, "no such page");
            failed.writeString("");
            ex.bytes("application/octet-stream", failed.toByteArray());
            return;
        }
        NetWriter out = new NetWriter(act);
        out.writeInt(1);
        out.recordBegin();
        out.writeString(String.valueOf(act));
        out.writeString("");
        out.writeInt(0);
        out.writeString(page.get("title").getAsString());
        out.writeInt(0);
        out.writeString(page.get("id").getAsString());
        List<JsonObject> forms = new ArrayList<>();
        String only = ex.param("form", "");
        for (JsonElement element : page.getAsJsonArray("forms")) {
            JsonObject form = element.getAsJsonObject();
            if (only.isEmpty() || only.equals(form.get("name").getAsString())) {
                forms.add(form);
            }
        }
        out.writeInt(forms.size());
        for (JsonObject form : forms) {
            String category = form.get("books").getAsString();
            List<JsonObject> books = store.filter("books", b -> "all".equals(category) || category.equals(b.get("category").getAsString())
                    || category.equals("id:" + b.get("id").getAsString()));
            int size = ex.intParam("ps", form.get("size").getAsInt());
            int pageIndex = Math.max(ex.intParam("pi", 1), 1);
            List<JsonObject> shown = new ArrayList<>();
            for (int i = (pageIndex - 1) * size; i < books.size() && i < pageIndex * size; i++) {
                shown.add(books.get(i));
            }
            int style = form.get("style").getAsInt();
            out.recordBegin();
            out.writeInt(13);
            String more = "/api/style/page?act=" + act + "&id=" + page.get("id").getAsString() + "&form=" + form.get("name").getAsString();
            out.writeStrings(String.valueOf(style), form.get("caption").getAsString(), "", form.get("group").getAsString(), "", "",
                    more, String.valueOf(books.size()), "0", "0", "0", "", form.get("name").getAsString());
            out.writeInt(shown.size());
            for (JsonObject book : shown) {
                String[] fields = itemOf(style, book, ex.baseUrl(), form);
                out.recordBegin();
                out.writeInt(fields.length);
                out.writeStrings(fields);
                List<String[]> children = childrenOf(style, book, store);
                out.writeInt(children.size());
                for (String[] child : children) {
                    out.recordBegin();
                    out.writeInt(child.length);
                    out.writeStrings(child);
                    out.recordEnd();
                }
                out.recordEnd();
            }
            out.recordEnd();
        }
        out.writeString(page.has("focus") ? page.get("focus").getAsString() : "");
        out.recordEnd();
        out.writeString("");
        ex.bytes("application/octet-stream", out.toByteArray());
    }

    /**
     * /api/style/signin?session=..: signs the reader's day in (data "sign_ins", in memory): code 0 with
     * the coins of the day, 1 without a session, 2 when the day is already signed.
     */
    private static void signIn(Exchange ex, Store store) throws IOException {
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        if (session == null) {
            ex.fail(1, "Please sign in to your account first");
            return;
        }
        String userId = session.get("userId").getAsString();
        String day = java.time.LocalDate.now().toString();
        if (!store.filter("sign_ins", r -> userId.equals(r.get("userId").getAsString()) && day.equals(r.get("day").getAsString())).isEmpty()) {
            ex.fail(2, "Already signed in today");
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId);
        row.addProperty("day", day);
        store.add("sign_ins", row);
        int days = store.where("sign_ins", "userId", userId).size();
        ex.envelope(0, "Signed in: " + (days * 10) + " coins", null);
    }

    /**
     * The child records of a book's item: for DETAIL_HASTEN (11) the readers' votes for the next
     * update's length (data/hasten_votes.json): length, message, votes.
     */
    private static List<String[]> childrenOf(int style, JsonObject book, Store store) {
        List<String[]> children = new ArrayList<>();
        if (style == 12) {
            // The week: caption, reward state (1 signed, 2 not yet), coins.
            for (int day = 1; day <= 7; day++) {
                children.add(new String[] {"Day " + day, "2", String.valueOf(day * 10)});
            }
        }
        if (style == 11) {
            for (JsonObject vote : store.where("hasten_votes", "bookid", book.get("id").getAsString())) {
                int votes = vote.get("votes").getAsInt();
                children.add(new String[] {vote.get("length").getAsString(),
                        votes + (votes == 1 ? " reader asks" : " readers ask") + " for " + vote.get("length").getAsString(), String.valueOf(votes)});
            }
        }
        return children;
    }

    /** The item fields of a book, in the order the form style's items read them. */
    private static String[] itemOf(int style, JsonObject book, String baseUrl, JsonObject form) {
        String id = book.get("id").getAsString();
        String chapterList = "ndaction:readuserdo(" + baseUrl + "/api/book?bookid=" + id + "&siteid=0&name="
                + URLEncoder.encode(book.get("name").getAsString(), StandardCharsets.UTF_8).replace("+", "%20")
                + "&readuserdo_type=9&readuserdo_url=" + URLEncoder.encode(baseUrl + "/api/chapters?bookid=" + id, StandardCharsets.UTF_8) + ")";
        if (style == 4) {
            // WIN_MIX (4): img, title, subTitleIcon, subTitle, introduce, updateInfo, star, statInfo, rightIcon,
            // rightInfo, rightAction, href, id, rightImg, rightImgText, backGroundHref, imgType, showType,
            // isRecommend, rightModel; the link opens the book's chapter list. A form's "showType" (1: the reading
            // club detail's header card) is its items' showType.
            return new String[] {baseUrl + book.get("cover").getAsString(), book.get("name").getAsString(), "", book.get("author").getAsString(),
                    book.get("intro").getAsString(), book.get("chapters").getAsInt() + " chapters", "", "", "", "", "", chapterList, id, "", "",
                    "", "0", form.has("showType") ? form.get("showType").getAsString() : "0", "0", "0"};
        }
        if (style == 2) {
            // TOP_IMG (2): title, img, href, id; the link opens the book's chapter list.
            return new String[] {book.get("name").getAsString(), baseUrl + book.get("cover").getAsString(), chapterList, id};
        }
        if (style == 11) {
            // DETAIL_HASTEN (11): id; the votes come as child records.
            return new String[] {id};
        }
        if (style == 12) {
            // SIGN_IN (12): id, message, button caption, sign-in link, gift link; the week's days come as
            // child records.
            return new String[] {id, "Sign in every day for coins", "Sign in today", baseUrl + "/api/style/signin", ""};
        }
        if (style == 17) {
            // PYH_CONTENT (17): id, title, subTitle, extendTitle, content (HTML), introduction, menuTitle, href, img.
            return new String[] {id, book.get("name").getAsString(), book.get("author").getAsString(), book.get("category").getAsString(),
                    "<p>" + book.get("intro").getAsString() + "</p>", book.get("intro").getAsString(), "", "", ""};
        }
        if (style == 8) {
            // DETAIL_WEB (8): resId, resType, oldPandaResType, img, title, priceIcon, star, hasCollect,
            // flowerNum, eggNum, collectAction, shareBookUrl, bookOtherInfo, hasFlower, hasEgg, id, titleMessage.
            return new String[] {id, "1", "1", baseUrl + book.get("cover").getAsString(), book.get("name").getAsString(), "",
                    "4", "0", "0", "0", "", baseUrl + "/web/book?bookid=" + id, book.get("author").getAsString(), "0", "0", id, ""};
        }
        if (style == 7) {
            // OPT_WIDGET_BUTTON (7): mockType (3: a captioned button of the cooperation grid), caption, img, href,
            // id, resID, checkFlag; the button opens the book's chapter list. A form with "userdo" (a readuserdo type, e.g. 4
            // vote) and "mockType" gives buttons of that kind instead, whose link asks /userdo/vote (areas/Votes).
            if (form.has("userdo")) {
                String vote = "ndaction:readuserdo(" + baseUrl + "/api/book?bookid=" + id + "&readuserdo_type=" + form.get("userdo").getAsString()
                        + "&readuserdo_url=" + URLEncoder.encode(baseUrl + "/userdo/vote?bookid=" + id, StandardCharsets.UTF_8) + ")";
                return new String[] {form.get("mockType").getAsString(), book.get("name").getAsString(), "", vote, id, id, "0"};
            }
            return new String[] {"3", book.get("name").getAsString(), baseUrl + book.get("cover").getAsString(), chapterList, id, id, "0"};
        }
        if (style == 3) {
            // TOP_TXT (3): leftIcon, left, leftHref, rightIcon, right, rightHref, hasSort, id.
            return new String[] {"", book.get("name").getAsString(), "", "", book.get("author").getAsString(), "", "0", id};
        }
        // WIN_MESSAGE (5): title, subTitle, introduce, innerHtml, maxRows, id.
        return new String[] {book.get("name").getAsString(), book.get("author").getAsString(), book.get("intro").getAsString(), "", "0",
                id};
    }
}
