/*
 * Checks JsonMapper on server envelopes parsed by JsonNode.build. envelope maps the top level into
 * a NetworkResult. The data part is mapped two ways: createFromJson builds a new data class, and
 * fillFields fills an existing object through @Named paths. Card and Breed show how a path
 * resolves: a plain name is read from the current node, a slash walks into children, and a leading
 * slash starts from the node given to fillFields. So /total reaches resultObject.total from inside
 * pet/petBreed.
 */
package com.fenvivex.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvivex.datamodel.Pet;
import com.fenvivex.datamodel.User;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.network.enumtype.Code;
import com.fenvivex.network.enumtype.PetGender;
import com.fenvivex.network.enumtype.UserGender;
import com.fenvivex.network.result.NetworkResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** A server envelope mapped the way NetworkTask and FormNetworkTask map it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonMapperTest {

    /** Like a screen's form fields, filled from resultObject. */
    static class Card {
        @Named(name = "user/userNickName") String ownerName;
        @Named(name = "pet") Pet pet;
        @Named(name = "pet/petBreed") Breed breed;
        @Named(name = "pet/petLabel") ArrayList<String> labels;
        /**
         * Takes the raw petGender number, so 9 arrives here as 9, while Pet's own mapping turns
         * the same 9 into DEFAUT.
         */
        @Named(name = "pet/petGender") byte genderCode;
        boolean hookSawLabels;
        ArrayList<String> hookLabels;

        /** The hook runs after mapping and gets its parameters from the JSON too. */
        @InheritedActionMarker
        void onMapped(@Named(name = "pet/petLabel") ArrayList<String> given) {
            // Records whether labels was already filled, which shows the hook runs after the
            // fields are mapped.
            hookSawLabels = labels != null;
            hookLabels = given;
        }
    }

    static class Breed {
        /**
         * The leading slash reads total from the top of the data passed to fillFields, so it gets
         * 3 and not a field of petBreed.
         */
        @Named(name = "/total") int total;
        /**
         * petBreed has no breedDesc, so the NullableString text fills the field.
         */
        @NullableString(text = "未知品种") @Named(name = "breedDesc") String desc;
    }

    private static NetworkResult envelope(JsonNode root) throws JsonException {
        NetworkResult result = new NetworkResult();
        // The root is passed twice, as the node to read and as the base for paths that start with
        // a slash.
        JsonMapper.mapFields(root, root, result, NetworkResult.class);
        return result;
    }

    @Test
    public void successEnvelopeMapsIntoResultAndDataClasses() throws Exception {
        long regTime = 1700000000000L;
        JsonNode root = JsonNode.build("{\"code\":\"SUCCESS\",\"message\":\"好\",\"resultObject\":{\"total\":3,"
                + "\"user\":{\"userId\":12,\"userNickName\":\"阿花\",\"userGender\":0,\"userRegTime\":" + regTime + "},"
                + "\"pet\":{\"petId\":5,\"petGender\":9,\"petHeader\":{\"type\":\"IMAGE\",\"meta\":\"10|40|30\",\"url\":\"http://h/f/1\"},"
                + "\"petBreed\":{\"breedCode\":2},\"petLabel\":[\"可爱\",\"金毛\"]}}}");
        NetworkResult result = envelope(root);
        assertEquals(Code.SUCCESS, result.getCode());
        assertTrue(result.isSuccess());
        assertEquals("好", result.getDetail());

        JsonNode data = root.get("resultObject");
        User user = JsonMapper.createFromJson(data.get("user"), User.class);
        assertEquals(12, user.getId());
        // userGender 0 maps to UNKNOW.
        assertEquals(UserGender.UNKNOW, user.getGender());
        // The millisecond registration time becomes a date string in the default time zone, so the
        // expected value is formatted the same way.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(regTime)), user.getRegTime());

        Card card = new Card();
        JsonMapper.fillFields(data, card);
        assertEquals("阿花", card.ownerName);
        assertEquals(3, card.breed.total);
        assertEquals(9, card.genderCode);
        assertEquals("未知品种", card.breed.desc);
        assertEquals(Arrays.asList("可爱", "金毛"), card.labels);
        assertTrue(card.hookSawLabels);
        assertEquals(card.labels, card.hookLabels);
        assertEquals(5, card.pet.getId());
        assertEquals(PetGender.DEFAUT, card.pet.getGender());
        // The petHeader meta 10|40|30 gives the header a width of 40, its second field.
        assertEquals(40, card.pet.getHeader().getWidth());
    }

    @Test
    public void failedEnvelopeShowsServerMessage() throws Exception {
        NetworkResult result = envelope(JsonNode.build("{\"code\":\"ILLEGAL_ARGUMENT\",\"message\":\"密码错误\",\"resultObject\":null}"));
        assertEquals(Code.ILLEGAL_ARGUMENT, result.getCode());
        assertFalse(result.isSuccess());
        assertEquals("密码错误", result.getDetail());
    }

    @Test(expected = JsonException.class)
    public void attachWithoutUrlFailsTheMapping() throws Exception {
        // A petHeader with no url makes the mapping throw JsonException, and it does not yield a
        // pet with an empty header.
        JsonMapper.createFromJson(JsonNode.build("{\"petHeader\":{\"type\":\"IMAGE\",\"meta\":\"1|2|3\"}}"), Pet.class);
    }
}
