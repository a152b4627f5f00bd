/*
 * Checks that UserLoginCache keeps sets of bought chapters per book path for the signed-in user,
 * treats a key stored with a null set as absent, and drops the stored sets when a different user
 * signs in.
 */
package com.baidu.shucheng91.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.Start;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UserLoginCacheTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void theReadersBoughtChapterSetsAreForgottenWhenAnotherUserSignsIn() throws Exception {
        Start.launch(Start.startIntent(null));
        SignIn.bySmsCode(service, "13800000001");
        // The key is a book's file path and the value a set of chapter ids.
        UserLoginCache.putSet("/books/a.txt", Collections.singleton("7"), true);
        assertTrue(UserLoginCache.containsKey("/books/a.txt"));
        // A key without a set counts as absent.
        UserLoginCache.putSet("/books/b.txt", null, true);
        assertFalse(UserLoginCache.containsKey("/books/b.txt"));

        SignIn.bySmsCode(service, "13800000003");
        // After another user signs in, the first user's set for a.txt is gone.
        assertNull(UserLoginCache.getSetFor("/books/a.txt"));
    }
}
