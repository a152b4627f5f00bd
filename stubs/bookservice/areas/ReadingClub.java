// Stand-in part: the book service (the app's HTTP server): the older reading club's channel page
// and the reader's channel choice, in the app's binary protocol (NetWriter) where NdStyleFormData reads it.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.NetWriter;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * <ul>
 * <li>/api/pyh/page?act=..: the reading club (NdStyleFormData): one widget-button form (style 7)
 * whose items are the channels of data/pyh_channels.json as club bars (mockType 7): caption,
 * icon, a readbyte link to the channel's style page (/api/style/page?id=<page>), id, resID and
 * checkFlag (1 for a channel shown before the reader chooses);</li>
 * <li>/api/pyh/section (POST sections=id,id..): keeps the reader's channels in order (table
 * "pyh_sections", in memory); code 1 "no channels" when none is sent or one is unknown.</li>
 * </ul>
 */
public class ReadingClub implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/pyh/page", "/api/pyh/section"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if (ex.path().startsWith("/api/pyh/section")) {
            saveSections(ex, store);
            return;
        }
        int act = ex.intParam("act", 0);
        List<JsonObject> channels = store.rows("pyh_channels");
        NetWriter out = new NetWriter(act);
        out.writeInt(1);
        out.recordBegin();
        out.writeString(String.valueOf(act));
        out.writeString("");
        out.writeInt(0);
        out.writeString("Reading club");
        out.writeInt(0);
        out.writeString("pyh");
        out.writeInt(1);
        out.recordBegin();
        out.writeInt(13);
        out.writeStrings("7", "", "", "1", "", "", "", String.valueOf(channels.size()), "0", "0", "0", "", "channels");
        out.writeInt(channels.size());
        for (JsonObject channel : channels) {
            String id = channel.get("id").getAsString();
            String page = ex.baseUrl() + "/api/style/page?act=" + (act + 1) + "&id=" + channel.get("page").getAsString() + "&pull_tag=1";
            out.recordBegin();
            out.writeInt(7);
            out.writeStrings("7", channel.get("caption").getAsString(), ex.baseUrl() + "/images/cover.png",
                    "ndaction:readbyte(" + page + ")", id, id, channel.get("checked").getAsString());
            out.writeInt(0);
            out.recordEnd();
        }
        out.recordEnd();
        out.writeString("");
        out.recordEnd();
        out.writeString("");
        ex.bytes("application/octet-stream", out.toByteArray());
    }

    private static void saveSections(Exchange ex, Store store) throws IOException {
        String sections = ex.param("sections", "");
        if (sections.isEmpty()) {
            ex.fail(1, "no channels");
            return;
        }
        for (String id : sections.split(",")) {
            if (store.find("pyh_channels", "id", id) == null) {
                ex.fail(1, "no channels");
                return;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("sections", sections);
        store.add("pyh_sections", row);
        ex.ok(sections);
    }
}
