/*
 * Robolectric tests that walk the mall flows: browsing products by type, product detail, the
 * quantity picker, cart totals, order confirmation, the pay-way screen and shipping addresses.
 * Most tests call login first, seed cart or address state through memberPost, then build an
 * activity with open and poll with waitFor until its asynchronous load shows the expected text.
 * Follow-on screens are checked through the Intent the shadow records as next started, and are
 * often built from that same Intent so its extras carry through. Helpers at the end find views by
 * exact text and climb to RecyclerView rows so lists can be clicked as a user would.
 */
package com.minevo.arepay.ui.mall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.minevo.arepay.AppHost;
import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.LoginActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.customwebview.KeFuWebviewActivity;
import com.minevo.arepay.response.AddressResponse;
import com.minevo.arepay.response.ProductDetailResponse;
import com.minevo.arepay.ui.identify.merchant.DialogChooseArea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall: products by type, detail, cart, orders, pay way and shipping addresses. */
public class MallTest extends AppHost {

    /**
     * Checks that the mall tab lists products of the first type, that choosing another type
     * replaces the list, and that tapping a row starts the detail screen with that product's id.
     */
    @Test
    public void browseProductsOfOneTypeAndOpenOne() {
        login();
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        click(home, R.id.tvTabMall);
        View mall = home.findViewById(R.id.vp);
        waitFor(() -> find(mall, "304不锈钢保温杯 500ml") != null);
        // listOf compares the text of the whole list that holds this row, so this pins both the
        // order and that exactly two products, each followed by its price, are shown.
        assertEquals("304不锈钢保温杯 500ml\n¥89.00\n纯棉四件套 1.8米床\n¥299.00\n", listOf(mall, "304不锈钢保温杯 500ml"));

        // The type tab is searched from the window root rather than the pager, since find matches
        // exact text anywhere below the view it is given.
        find(root(home), "食品生鲜").performClick();
        waitFor(() -> find(mall, "五常大米 10kg") != null);
        assertEquals("阿克苏苹果 5kg\n¥59.90\n五常大米 10kg\n¥128.00\n", listOf(mall, "五常大米 10kg"));

        clickRow(mall, "阿克苏苹果 5kg");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailProductActivity.class.getName(), next.getComponent().getClassName());
        // The product id travels as a String extra, not an int.
        assertEquals("5", next.getStringExtra("productid"));
    }

    @Test
    public void productDetailShowsProductCartCountAddressAndLinks() {
        login();
        // Two cart entries with counts 2 and 1, so the cart badge should read their sum, 3.
        memberPost("AddToShoppingCart", "productid", "1", "productcount", "2");
        memberPost("AddToShoppingCart", "productid", "5", "productcount", "1");
        DetailProductActivity a = detail("5");
        assertEquals("¥59.90", text(a, R.id.tvProductPrice));
        // This product is expected to give three child views in the points row.
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.llPoints)).getChildCount());
        // The cart count loads after the detail itself, hence the poll instead of a direct assert.
        waitFor(() -> "3".equals(text(a, R.id.tvCount)));

        // chooseAddress hands the picked row back through receiveResult, so the address text
        // updates from that result.
        chooseAddress(a, "张伟");
        assertTrue(text(a, R.id.tvAddress).startsWith("收货人：张伟\r\n地址：广东省深圳市南山区科技园南路18号"));

        click(a, R.id.llShoppingCar);
        assertEquals(ShoppingCarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.llKefu);
        Intent kefu = shadowOf(a).getNextStartedActivity();
        // The customer-service screen is built from the recorded Intent to check the page its
        // WebView loads.
        KeFuWebviewActivity chat = Robolectric.buildActivity(KeFuWebviewActivity.class, kefu).setup().get();
        assertEquals("https://kefu.easemob.com/webim/im.html?tenantId=YOUR_TENANT_ID",
                shadowOf((WebView) chat.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void addToCartWithTheQuantityPicker() {
        login();
        DetailProductActivity a = detail("5");
        click(a, R.id.tvAddToShoppingCar);
        // getLatestDialog is the last dialog shown, here the picker, whose fields are read
        // directly.
        AddShoppingCarDialog picker = (AddShoppingCarDialog) ShadowDialog.getLatestDialog();
        assertEquals("阿克苏苹果 5kg", picker.tvProductname.getText().toString());
        // The count starts at 1 and reduce refuses to go lower, showing a toast and keeping 1.
        picker.tvReduce.performClick();
        assertEquals("最少添加一件商品", lastToast());
        assertEquals("1", picker.tvCount.getText().toString());
        picker.tvAdd.performClick();
        picker.tvAdd.performClick();
        // Two adds take the count from 1 to 3; confirming dismisses the picker and the badge is
        // then polled until it reads 3.
        picker.tvConfirm.performClick();
        assertFalse(picker.isShowing());
        waitFor(() -> "3".equals(text(a, R.id.tvCount)));

        ShoppingCarActivity cart = open(ShoppingCarActivity.class, new Intent());
        waitFor(() -> find(root(cart), "阿克苏苹果 5kg") != null);
        assertEquals("3", ((TextView) row(root(cart), "阿克苏苹果 5kg").findViewById(R.id.tvCount)).getText().toString());
    }

    /** A product the server refuses: its message shows, and neither add-to-cart nor buy-now opens a picker without a product. */
    @Test
    public void refusedProductDetailOpensNoPicker() {
        login();
        // Id 999 is refused by the backend, so its message arrives as a toast and no product is
        // loaded.
        DetailProductActivity a = open(DetailProductActivity.class, new Intent().putExtra("productid", "999"));
        waitFor(() -> "商品不存在".equals(lastToast()));
        // Called before the clicks so they act on the screen after the refusal has been handled.
        settle(0);
        click(a, R.id.tvAddToShoppingCar);
        // instanceof on a null latest dialog is false, so this also passes when no dialog was ever
        // shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AddShoppingCarDialog);
        chooseAddress(a, "张伟");
        click(a, R.id.tvBuyAtOnce);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AddShoppingCarDialog);
    }

    @Test
    public void buyNowConfirmsAnOrderOfOneProduct() {
        login();
        DetailProductActivity a = detail("5");
        click(a, R.id.tvBuyAtOnce);
        // Buy-now checks the address before opening the picker: without one it toasts.
        assertEquals("请选择收获地址", lastToast());
        chooseAddress(a, "张伟");
        click(a, R.id.tvBuyAtOnce);
        AddShoppingCarDialog picker = (AddShoppingCarDialog) ShadowDialog.getLatestDialog();
        // The picker starts at 1; one add makes 2, which arrives as the count extra.
        picker.tvAdd.performClick();
        picker.tvConfirm.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("shopType"));
        // shopType 1 marks a single-product order that carries the whole ProductDetailResponse;
        // the cart path sends 2.
        assertEquals("2", next.getStringExtra("count"));
        assertEquals("5", ((ProductDetailResponse) next.getSerializableExtra("productinfo")).getData().getProductid());

        OrderConfirmActivity order = open(OrderConfirmActivity.class, next);
        assertTrue(text(order, R.id.tvAddress).startsWith("收货人：张伟"));
        // The total is count times price: 2 × 59.90 = 119.80.
        assertEquals("合计：￥119.80", text(order, R.id.tvAllMoney));
        assertEquals("×2", ((TextView) row(root(order), "阿克苏苹果 5kg").findViewById(R.id.tvCount)).getText().toString());
        click(order, R.id.llGotoPay);
        // Going to pay waits on an asynchronous step, so the start is polled before the Intent is
        // read.
        waitFor(() -> started(order, PayWayActivity.class));
        assertEquals(PayWayActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartCheckoutOrdersTheChosenRows() {
        login();
        memberPost("AddToShoppingCart", "productid", "5", "productcount", "3");
        memberPost("AddToShoppingCart", "productid", "1", "productcount", "2");
        ShoppingCarActivity cart = openCart(2);
        // With no row chosen, checkout refuses with a toast.
        cart.llBuyAtOnce.performClick();
        assertEquals("请选择商品", lastToast());
        // The bar's choose-all checks both rows: 3 × 59.90 = 179.70 plus 2 × 89.00 = 178.00 gives
        // 357.70.
        cart.llCheckBox.performClick();
        assertEquals("总计：￥357.70", cart.tvAllMoney.getText().toString());
        cart.llBuyAtOnce.performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals("2", next.getStringExtra("shopType"));

        OrderConfirmActivity order = open(OrderConfirmActivity.class, next);
        assertEquals("合计：￥357.70", text(order, R.id.tvAllMoney));
        waitFor(() -> text(order, R.id.tvAddress).startsWith("收货人：张伟"));
        click(order, R.id.llGotoPay);
        waitFor(() -> started(order, PayWayActivity.class));
        assertEquals(PayWayActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());

        ShoppingCarActivity after = open(ShoppingCarActivity.class, new Intent());
        // After ordering through the cart the ordered rows are gone, so a fresh cart shows its
        // empty view.
        waitFor(() -> after.shopping_empey.getVisibility() == View.VISIBLE);
    }

    @Test
    public void payWayTellsPaymentIsNotOpenAndGoesHome() {
        login();
        PayWayActivity a = open(PayWayActivity.class, new Intent());
        // Paying is not open: the note dialog says so and its confirm sends the user home.
        a.tvPayAtOnce.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("暂未开通支付", ((TextView) d.findViewById(R.id.note_content)).getText().toString());
        d.findViewById(R.id.note_comfirm).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("showLogin", false));
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that flag alone, whatever other flags are
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(a.isFinishing());
    }

    @Test
    public void manageAndPickShippingAddresses() {
        login();
        // A second address added with isdefault 0, so the list should show it beside the existing
        // one.
        memberPost("AddAddress", "name", "李四", "mobilenumber", "13912345678", "provinceid", "310000", "cityid", "310100",
                "countyid", "310115", "address", "世纪大道100号", "isdefault", "0");
        AddressManageActivity a = open(AddressManageActivity.class, new Intent());
        waitFor(() -> find(root(a), "收货人：李四") != null);
        // The address line joins province, city, county and street with no separators.
        assertTrue(find(root(a), "上海市上海市浦东新区世纪大道100号") != null);
        assertTrue(find(root(a), "收货人：张伟") != null);

        // Deleting asks for confirmation first; the row goes away only after confirm and the
        // reload, hence the poll.
        row(root(a), "收货人：李四").findViewById(R.id.llDelete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("确认删除此收获地址吗？", ((TextView) d.findViewById(R.id.note_content)).getText().toString());
        d.findViewById(R.id.note_comfirm).performClick();
        waitFor(() -> find(root(a), "收货人：李四") == null);

        a.rlAdd.performClick();
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddAddressActivity.class.getName(), add.intent.getComponent().getClassName());
        // Adding an address is started for a result with request code 100.
        assertEquals(100, add.requestCode);

        // Tapping a row returns it as the address extra with RESULT_OK and finishes the screen,
        // which is what chooseAddress relies on.
        clickRow(root(a), "收货人：张伟");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("张伟", ((AddressResponse.DataBean.AddressinfoBean) shadowOf(a).getResultIntent().getSerializableExtra("address")).getName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void addShippingAddress() {
        login();
        AddAddressActivity a = open(AddAddressActivity.class, new Intent());
        type(a, R.id.etName, "王五");
        type(a, R.id.etContactPhone, "13512345678");
        type(a, R.id.etDetailAddress, "文三路90号");
        click(a, R.id.tvConfirm);
        // With the text fields filled, the missing area is what the form reports.
        assertEquals("请选择地区", lastToast());
        chooseArea(a, "浙江省", "杭州市", "西湖区");
        // The chosen area shows as the three names joined by two tabs each.
        assertEquals("浙江省\t\t杭州市\t\t西湖区", text(a, R.id.tvContactArea));
        click(a, R.id.tvConfirm);
        // Success is a note dialog, not a toast; poll until the latest dialog is that note,
        // guarding against dialogs without note_content such as the area picker.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.note_content) != null
                && "添加成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.note_content)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        // Confirming the success note sets RESULT_OK and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        AddressManageActivity list = open(AddressManageActivity.class, new Intent());
        waitFor(() -> find(root(list), "浙江省杭州市西湖区文三路90号") != null);
    }

    // ---- rules ----

    /** The total sums count x price in cents over the chosen rows and follows +/-, choose-all and deletion. */
    @Test
    public void cartTotalFollowsChosenRowsCountsAndDeletion() {
        login();
        memberPost("AddToShoppingCart", "productid", "5", "productcount", "3");
        memberPost("AddToShoppingCart", "productid", "1", "productcount", "2");
        memberPost("AddToShoppingCart", "productid", "3", "productcount", "1");
        // openCart waits for three rows; nothing is chosen yet, so the total starts at 0.00.
        ShoppingCarActivity cart = openCart(3);
        assertEquals("总计：￥0.00", cart.tvAllMoney.getText().toString());
        row(root(cart), "阿克苏苹果 5kg").findViewById(R.id.llCheckBox).performClick();
        // Apple row alone: 3 × 59.90 = 179.70.
        assertEquals("总计：￥179.70", cart.tvAllMoney.getText().toString());
        row(root(cart), "304不锈钢保温杯 500ml").findViewById(R.id.llCheckBox).performClick();
        // Adding the cup row: 179.70 + 2 × 89.00 = 357.70.
        assertEquals("总计：￥357.70", cart.tvAllMoney.getText().toString());

        row(root(cart), "阿克苏苹果 5kg").findViewById(R.id.tvAdd).performClick();
        // Count changes go to the backend first, so the new total is polled: 4 × 59.90 + 178.00 =
        // 417.60.
        waitFor(() -> "总计：￥417.60".equals(cart.tvAllMoney.getText().toString()));
        row(root(cart), "304不锈钢保温杯 500ml").findViewById(R.id.tvReduce).performClick();
        // Cup down to 1: 239.60 + 89.00 = 328.60.
        waitFor(() -> "总计：￥328.60".equals(cart.tvAllMoney.getText().toString()));
        row(root(cart), "304不锈钢保温杯 500ml").findViewById(R.id.tvReduce).performClick();
        // At count 1 reduce is refused with the toast; count and total stay as they were.
        waitFor(() -> "最少添加一件商品".equals(lastToast()));
        assertEquals("1", ((TextView) row(root(cart), "304不锈钢保温杯 500ml").findViewById(R.id.tvCount)).getText().toString());
        assertEquals("总计：￥328.60", cart.tvAllMoney.getText().toString());

        cart.llCheckBox.performClick();
        // Choose-all adds the third row, whose single item lifts the total by 199.00 to 527.60.
        assertEquals("总计：￥527.60", cart.tvAllMoney.getText().toString());
        cart.llCheckBox.performClick();
        // A second tap unchecks every row, back to 0.00 with the bar checkbox off.
        assertEquals("总计：￥0.00", cart.tvAllMoney.getText().toString());
        assertFalse(cart.checkBox.isChecked());

        // All rows are chosen again and settle gives the swipe list time before the delete control
        // is tapped.
        cart.llCheckBox.performClick();
        settle(200);
        // The delete control is the parent of the delete text inside the row, so the click goes to
        // that parent.
        clickParentOf(row(root(cart), "无线蓝牙耳机"), "删除");
        waitFor(() -> find(root(cart), "无线蓝牙耳机") == null);
        // Without the deleted row the remaining chosen rows total 328.60 again.
        assertEquals("总计：￥328.60", cart.tvAllMoney.getText().toString());
    }

    /** Without an address extra the order screen takes the default address; with none it refuses to pay. */
    @Test
    public void orderConfirmTakesTheDefaultAddressOrAsksForOne() {
        login();
        memberPost("AddAddress", "name", "李四", "mobilenumber", "13912345678", "provinceid", "310000", "cityid", "310100",
                "countyid", "310115", "address", "世纪大道100号", "isdefault", "1");
        OrderConfirmActivity order = open(OrderConfirmActivity.class, new Intent().putExtra("shopType", "2"));
        // No address extra is passed, so the screen loads addresses itself and shows the new
        // default.
        waitFor(() -> text(order, R.id.tvAddress).startsWith("收货人：李四"));

        // Reads the second address id from the list response so both addresses can be deleted; id
        // 1 is used for the first.
        String second = new Gson().fromJson(memberPost("GetAddress"), AddressResponse.class).getData().getAddressinfo().get(1).getAddressid();
        memberPost("DelAddress", "addressid", "1");
        memberPost("DelAddress", "addressid", second);
        OrderConfirmActivity none = open(OrderConfirmActivity.class, new Intent().putExtra("shopType", "2"));
        // With the addresses deleted, settle lets loading end before paying is tried.
        settle(1000);
        click(none, R.id.llGotoPay);
        assertEquals("请添加收获地址", lastToast());
        // Nothing is started when no address is set.
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    /** The form checks its fields in screen order; a server refusal keeps the screen open. */
    @Test
    public void addAddressChecksFieldsInOrderAndKeepsScreenOnRefusal() {
        login();
        AddAddressActivity a = open(AddAddressActivity.class, new Intent());
        click(a, R.id.tvConfirm);
        assertEquals("请输入姓名", lastToast());
        type(a, R.id.etName, "王五");
        click(a, R.id.tvConfirm);
        assertEquals("请输入手机号", lastToast());
        // A five-digit phone passes the local empty checks; it is refused later, in a note dialog,
        // not a toast.
        type(a, R.id.etContactPhone, "12345");
        chooseArea(a, "浙江省", "杭州市", "西湖区");
        click(a, R.id.tvConfirm);
        assertEquals("请输入详细地址", lastToast());
        type(a, R.id.etDetailAddress, "文三路90号");
        click(a, R.id.tvConfirm);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.note_content) != null
                && "请输入正确的手机号".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.note_content)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        // Unlike success, confirming the refusal note leaves the screen open.
        assertFalse(a.isFinishing());
    }

    /** A product tapped by a visitor who is not logged in leads to the login screen. */
    @Test
    public void productTapWithoutLoginAsksToLogIn() {
        // No login call here, so the visitor is logged out; the list still loads.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        click(home, R.id.tvTabMall);
        View mall = home.findViewById(R.id.vp);
        waitFor(() -> find(mall, "304不锈钢保温杯 500ml") != null);
        clickRow(mall, "304不锈钢保温杯 500ml");
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** AppHost.post as the starting member. */
    private String memberPost(String action, String... kv) {
        // Two extra slots hold the memberid name and value ahead of the caller's pairs; kv holds
        // alternating names and values, as every call shows.
        String[] fields = new String[kv.length + 2];
        fields[0] = "memberid";
        fields[1] = "10001";
        System.arraycopy(kv, 0, fields, 2, kv.length);
        return post(action, fields);
    }

    /**
     * setup drives the activity through create, start and resume, so its views and any loads begun
     * there exist on return.
     */
    public static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static DetailProductActivity detail(String productid) {
        DetailProductActivity a = open(DetailProductActivity.class, new Intent().putExtra("productid", productid));
        // A non-empty product name is the sign the detail has loaded.
        waitFor(() -> !text(a, R.id.tvProductname).isEmpty());
        return a;
    }

    private static ShoppingCarActivity openCart(int rows) {
        ShoppingCarActivity cart = open(ShoppingCarActivity.class, new Intent());
        // Waits on the adapter count rather than on views, since the data arrives asynchronously.
        waitFor(() -> cart.swipeRecyclerView.getAdapter().getItemCount() == rows);
        // Idling the main looper lets the RecyclerView lay out and bind its rows so row and find
        // can see them.
        shadowOf(Looper.getMainLooper()).idle();
        return cart;
    }

    /** Opens the address list from the screen's llChooseAddress, picks the named row and hands its result back. */
    private static void chooseAddress(Activity a, String name) {
        // The list is built from the recorded Intent, so it sees the same extras the screen sent.
        click(a, R.id.llChooseAddress);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        AddressManageActivity list = open(AddressManageActivity.class, pick.intent);
        waitFor(() -> find(root(list), "收货人：" + name) != null);
        clickRow(root(list), "收货人：" + name);
        // Feeds the list's result code and Intent back into the calling screen as its activity
        // result.
        shadowOf(a).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Picks province, city and county in the area dialog of AddAddressActivity. */
    private static void chooseArea(Activity a, String... names) {
        click(a, R.id.llContactArea);
        View dialog = null;
        // Keeps the last area dialog among those shown; its root is searched for each level.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DialogChooseArea) {
                dialog = root(d);
            }
        }
        for (String name : names) {
            // A fresh local per loop is needed because dialog is reassigned above and so cannot be
            // captured by the lambda.
            View list = dialog;
            // Each level's names appear after the previous pick, so each name is polled before its
            // row is clicked.
            waitFor(() -> find(list, name) != null);
            clickRow(list, name);
        }
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    /** The first TextView under root, shown or not, whose text is exactly text. */
    public static TextView find(View root, String text) {
        // Depth-first with children in order, so the first match in layout order wins; visibility
        // is not checked and the text must match exactly.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The list row (a RecyclerView's child) holding the text. */
    public static View row(View root, String text) {
        View v = find(root, text);
        // Climbs from the text view until its parent is a RecyclerView; the text must exist and
        // sit inside a RecyclerView row, or this fails.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    public static void clickRow(View root, String text) {
        row(root, text).performClick();
        // Idles so work posted by the click, such as starting an activity or setting a result,
        // runs before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickParentOf(View root, String text) {
        ((View) find(root, text).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the list holding the text shows. */
    private static String listOf(View root, String text) {
        View v = row(root, text);
        // The row's parent is the RecyclerView itself, so the text covers every row it currently
        // holds.
        return screenText((View) v.getParent());
    }
}
