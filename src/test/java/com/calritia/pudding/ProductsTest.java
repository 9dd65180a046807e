/*
 * Robolectric tests of the goods screens: listing, searching, adding, editing and deleting
 * products, and adding, renaming, deleting and reordering categories. Each test builds a shop with
 * newShopHome and seeds categories and products straight into the server's Store through category
 * and product. It then drives the screens and checks both what they show and the rows the server
 * holds afterwards. Rows are tied to the current shop through CustomApp.shopId, which shop,
 * category and product read. The dialog helpers work on the latest dialog or popup, so each must
 * be called right after the tap that opens it, and each ends with Host.idle.
 */
package com.calritia.pudding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calritia.pudding.activity.AddProductsActivity;
import com.calritia.pudding.activity.CashRegisterActivity;
import com.calritia.pudding.activity.EditCategoryActivity;
import com.calritia.pudding.activity.EditGoodsActivity;
import com.calritia.pudding.activity.GalleryActivity;
import com.calritia.pudding.activity.GoodsManageNewActivity;
import com.calritia.pudding.activity.HomeActivity;
import com.calritia.pudding.activity.LoginAcitivity;
import com.calritia.pudding.activity.ProductActivity;
import com.calritia.pudding.activity.ProductsCategoryActivity;
import com.calritia.pudding.activity.ScanCodeActivity;
import com.calritia.pudding.activity.SortActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pudding.host.Host;
import pudding.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Products and categories: list, search, add, edit, delete, categories, sort. */
public class ProductsTest extends AppTest {

    @Test
    public void goodsListShowsTheShopsProductsWithTotalsAndSearchFindsByName() {
        HomeActivity home = newShopHome("商品店");
        // pid 0 makes 食品 a top category.
        JsonObject food = category("食品", 0, 1);
        product(food, "狗粮", 100, 150, 3, 0);
        product(food, "猫粮", 50, 80, 2, 0);
        // The last argument sets is_server to 1; this row has in price 0 and stock 0.
        product(food, "洗澡", 0, 60, 0, 1);
        openTile(home, "商品管理");
        GoodsManageNewActivity goods = next(GoodsManageNewActivity.class);
        View root = goods.getWindow().getDecorView();
        waitFor("the goods", () -> shownTexts(root, R.id.tv_itemgoodsmag_type).size() == 3);
        // The rows come back in reverse insert order.
        assertEquals(Arrays.asList("洗澡", "猫粮", "狗粮"), shownTexts(root, R.id.tv_itemgoodsmag_type));
        // Stock total: 3 + 2 + 0 = 5.
        assertEquals("5", text(root, R.id.tv_goodsmag_sumstocks));
        // 400 is in_price times stocks summed: 100×3 + 50×2 + 0×0 = 400. Out prices would give 610
        // instead.
        assertEquals("400", text(root, R.id.tv_gooodsmag_sumprice));

        // Search matches part of the name: 猫 keeps only 猫粮, 鱼 matches nothing, and an empty query
        // brings back all three.
        type(goods, R.id.ed_goodsMsg_search, "猫");
        waitFor("the search", () -> shownTexts(root, R.id.tv_itemgoodsmag_type).equals(Arrays.asList("猫粮")));
        type(goods, R.id.ed_goodsMsg_search, "鱼");
        waitFor("no match", () -> shownTexts(root, R.id.tv_itemgoodsmag_type).isEmpty());
        type(goods, R.id.ed_goodsMsg_search, "");
        waitFor("the whole list", () -> shownTexts(root, R.id.tv_itemgoodsmag_type).size() == 3);
    }

    @Test
    public void addAProductWithAScannedCodeAGalleryImageAndAPhotoThenItShowsInTheList() throws Exception {
        HomeActivity home = newShopHome("新品店");
        JsonObject food = category("食品", 0, 1);
        // 狗粮 is a sub-category: its pid is 食品's category_id.
        JsonObject dogFood = category("狗粮", Store.id(food, "category_id"), 0);
        // The first product with shop_id 0 belongs to no shop; scanning its bar code must fill the
        // form with its name.
        JsonObject cloud = Store.get().products.first(p -> Store.id(p, "shop_id") == 0);
        openTile(home, "商品管理");
        click(next(GoodsManageNewActivity.class), R.id.iv_goodsmag_addgoods);
        AddProductsActivity add = next(AddProductsActivity.class);
        View form = add.getWindow().getDecorView();

        click(add, R.id.iv_addproducts_scanCode);
        ScanCodeActivity scan = next(ScanCodeActivity.class);
        scan.onScanQRCodeSuccess(Store.str(cloud, "bar_code"));
        waitFor("the scan's answer", scan::isFinishing);
        // The finished scan's result goes back to the form, which then shows that product's code
        // and name.
        answer(add, scan);
        assertEquals(Store.str(cloud, "bar_code"), text(form, R.id.tv_addproducts_barCode));
        assertEquals(Store.str(cloud, "name"), text(form, R.id.tv_addproducts_name));

        click(add, R.id.rl_addproducts_outprice);
        enter("35");
        // The form shows the price as a double, so 35 reads back as 35.0.
        assertEquals("35.0", text(form, R.id.tv_addproducts_outprice));
        click(add, R.id.rl_addproducts_category);
        pick();
        // pick confirms without moving the picker, and the form joins the top and sub names with "
        // > ".
        assertEquals("食品 > 狗粮", text(form, R.id.tv_addproducts_category));

        click(add, R.id.iv_addproducts_defalut1);
        popup(R.id.ll_popupPicture_gallery);
        GalleryActivity gallery = next(GalleryActivity.class);
        RecyclerView images = (RecyclerView) gallery.findViewById(R.id.rv_gallery);
        waitFor("the image library", () -> images.getChildCount() > 0);
        // Child 1 is the second library image; the saved product's first image must be images row
        // 1 of the Store.
        assertTrue(images.getChildAt(1).findViewById(R.id.ll_itemGalley_contain).performClick());
        answer(add, gallery);

        click(add, R.id.iv_addproducts_defalut2);
        popup(R.id.ll_popupPicture_photo);
        // The second image slot is filled from the album, and its delete icon shows once the
        // upload is done.
        takePhoto(add);
        waitFor("the photo's upload", () -> add.findViewById(R.id.iv_addproducts_deleteimg2).isShown());

        click(add, R.id.rl_addproducts_save);
        toast("添加成功!");
        // The test seeded no product for this shop, so the first row with this shop's id is the
        // newly added one.
        JsonObject saved = Store.get().products.first(ProductsTest::shop);
        assertEquals(Store.str(cloud, "name"), Store.str(saved, "name"));
        assertEquals(35.0, Store.num(saved, "out_price"), 0);
        assertEquals(Store.str(cloud, "bar_code"), Store.str(saved, "bar_code"));
        assertEquals(Store.str(cloud, "specifications"), Store.str(saved, "specifications"));
        assertEquals(Store.id(dogFood, "category_id"), Store.id(saved, "category_id"));
        JsonArray savedImages = saved.getAsJsonArray("images");
        assertEquals(Store.str(Store.get().images.all().get(1), "image_url"), Store.str(savedImages.get(0).getAsJsonObject(), "image_url"));
        // Two images: the gallery pick first, the uploaded photo second.
        assertEquals(2, savedImages.size());

        // The dialog after saving is answered with cancel, and the goods list follows.
        remind(R.id.rl_dialog_cancel);
        GoodsManageNewActivity goods = next(GoodsManageNewActivity.class);
        View root = goods.getWindow().getDecorView();
        waitFor("the new product in the list", () -> shownTexts(root, R.id.tv_itemgoodsmag_type).equals(Arrays.asList(Store.str(cloud, "name"))));
    }

    @Test
    public void aProductIsEditedWithANewImageThenDeleted() {
        HomeActivity home = newShopHome("改货店");
        JsonObject food = category("食品", 0, 1);
        JsonObject dogFood = product(food, "狗粮", 100, 150, 3, 0);
        openTile(home, "商品管理");
        GoodsManageNewActivity goods = next(GoodsManageNewActivity.class);
        tapRow(goods, "狗粮");
        EditGoodsActivity edit = next(EditGoodsActivity.class);
        assertEquals("狗粮", text(edit.getWindow().getDecorView(), R.id.ed_editGoods_name));
        assertEquals("食品", text(edit.getWindow().getDecorView(), R.id.tv_editGoods_category));
        type(edit, R.id.ed_editGoods_name, "成犬粮");
        type(edit, R.id.ed_editGoods_outPrice, "168");
        type(edit, R.id.ed_editGoods_stocks, "7");
        click(edit, R.id.iv_editGoods_img1);
        GalleryActivity gallery = next(GalleryActivity.class);
        RecyclerView images = (RecyclerView) gallery.findViewById(R.id.rv_gallery);
        waitFor("the image library", () -> images.getChildCount() > 0);
        assertTrue(images.getChildAt(0).findViewById(R.id.ll_itemGalley_contain).performClick());
        // Library image 0 replaces the product's first image.
        answer(edit, gallery);
        click(edit, R.id.rl_editGoods_save);
        toast("保存成功");
        // dogFood is the object insert returned, and the test relies on it reflecting the server's
        // later update.
        assertEquals("成犬粮", Store.str(dogFood, "name"));
        assertEquals(168.0, Store.num(dogFood, "out_price"), 0);
        // stocks is a whole number, so it is read with Store.id.
        assertEquals(7, Store.id(dogFood, "stocks"));
        assertEquals(Store.str(Store.get().images.all().get(0), "image_url"),
                Store.str(dogFood.getAsJsonArray("images").get(0).getAsJsonObject(), "image_url"));

        goods = next(GoodsManageNewActivity.class);
        tapRow(goods, "成犬粮");
        edit = next(EditGoodsActivity.class);
        click(edit, R.id.tv_editGoods_delete);
        remind(R.id.rl_dialog_entry);
        toast("删除成功");
        // After the delete, looking the product up by its id gives null.
        assertEquals(null, Store.get().products.get(Store.id(dogFood, "product_id")));
        View root = next(GoodsManageNewActivity.class).getWindow().getDecorView();
        // Stock total 0 shows that the list reloaded without the product.
        waitFor("the totals", () -> text(root, R.id.tv_goodsmag_sumstocks).equals("0"));
        assertEquals(Arrays.asList(), shownTexts(root, R.id.tv_itemgoodsmag_type));
    }

    @Test
    public void categoriesAreAddedRenamedAndDeleted() {
        HomeActivity home = newShopHome("分类店");
        ProductsCategoryActivity categories = openCategories(home);
        View root = categories.getWindow().getDecorView();
        // A top category is added through the input dialog, then a sub-category; the sub's pid
        // must equal the top's category_id.
        click(categories, R.id.tv_productcate_addbig);
        enter("用品");
        toast("成功添加 用品 分类");
        waitFor("the new category", () -> shownTexts(root, R.id.tv_itemproductcate_text).equals(Arrays.asList("用品")));
        click(categories, R.id.tv_productcate_addsmall);
        enter("玩具");
        toast("成功添加 玩具 分类");
        waitFor("the new sub-category", () -> shownTexts(root, R.id.tv_itemfsc_smallcate).equals(Arrays.asList("玩具")));
        JsonObject top = Store.get().categories.first(c -> shop(c) && Store.str(c, "name").equals("用品"));
        JsonObject sub = Store.get().categories.first(c -> shop(c) && Store.str(c, "name").equals("玩具"));
        assertEquals(Store.id(top, "category_id"), Store.id(sub, "pid"));

        click(categories, R.id.tv_productsCategory_edit);
        EditCategoryActivity edit = next(EditCategoryActivity.class);
        click(edit, R.id.iv_editcategory_edit);
        // Renaming uses the same input dialog, and both the Store row and the edit screen show the
        // new name.
        enter("宠物用品");
        toast("修改成功！");
        assertEquals("宠物用品", Store.str(top, "name"));
        assertEquals("宠物用品", text(edit.getWindow().getDecorView(), R.id.tv_editcategory_big));
        click(edit, R.id.iv_editcategory_delete);
        remind(R.id.rl_dialog_entry);
        toast("删除成功！");
        // Once the top category is deleted, no category of this shop remains, so its sub-category
        // went with it.
        assertEquals(Arrays.asList(), Store.get().categories.where(ProductsTest::shop));
        next(ProductsCategoryActivity.class);
    }

    @Test
    public void categoriesAndTheProductsOfACategoryAreReordered() {
        HomeActivity home = newShopHome("排序店");
        // 食品 has sort 2 and 用品 has sort 1; a higher sort is listed first, as the order checked
        // below shows.
        JsonObject food = category("食品", 0, 2);
        JsonObject goods = category("用品", 0, 1);
        JsonObject toys = category("玩具", Store.id(goods, "category_id"), 0);
        // 球 and 绳 both have sort 0, and the product sort screen lists 绳, the later insert, first.
        JsonObject ball = product(toys, "球", 1, 5, 1, 0);
        JsonObject rope = product(toys, "绳", 1, 5, 1, 0);
        ProductsCategoryActivity categories = openCategories(home);
        waitFor("the categories", () -> shownTexts(categories.getWindow().getDecorView(), R.id.tv_itemproductcate_text).size() == 2);
        click(categories, R.id.tv_productcate_edit);
        SortActivity sort = next(SortActivity.class);
        RecyclerView list = (RecyclerView) sort.findViewById(R.id.recyclerView_sort);
        waitFor("the categories to sort", () -> shownTexts(list, R.id.tv_itemSort_category).equals(Arrays.asList("食品", "用品")));
        // The first row is dragged below the second, so the two swap places.
        dragDown(list);
        assertEquals(Arrays.asList("用品", "食品"), shownTexts(list, R.id.tv_itemSort_category));
        click(sort, R.id.tv_sort_save);
        ProductsCategoryActivity sorted = next(ProductsCategoryActivity.class);
        View root = sorted.getWindow().getDecorView();
        waitFor("the new order", () -> shownTexts(root, R.id.tv_itemproductcate_text).equals(Arrays.asList("用品", "食品")));
        // Saving gives the row listed first the larger sort value.
        assertTrue(Store.num(goods, "sort") > Store.num(food, "sort"));

        assertTrue(find(root, R.id.tv_itemfsc_smallcate, "玩具") != null);
        // The 排序 link on the sub-category row opens the sort screen for that category's products.
        assertTrue(find(root, R.id.tv_itemfsc_choose, "排序").performClick());
        sort = next(SortActivity.class);
        RecyclerView products = (RecyclerView) sort.findViewById(R.id.recyclerView_sort);
        waitFor("the products to sort", () -> shownTexts(products, R.id.tv_itemSort_category).equals(Arrays.asList("绳", "球")));
        // a product's row renames nothing
        assertTrue(first(products, v -> v.getId() == R.id.iv_editcategory_edit).performClick());
        dragDown(products);
        click(sort, R.id.tv_sort_save);
        next(ProductsCategoryActivity.class);
        // After the drag 球 is first, so it now holds the larger sort.
        assertTrue(Store.num(ball, "sort") > Store.num(rope, "sort"));
    }

    @Test
    public void theProductListOfTheCashierListsExactlyTheChosenCategory() {
        HomeActivity home = newShopHome("收银店");
        JsonObject food = category("食品", 0, 2);
        JsonObject care = category("洗护", 0, 1);
        JsonObject bath = category("洗澡", Store.id(care, "category_id"), 1);
        JsonObject beauty = category("美容", Store.id(care, "category_id"), 0);
        product(food, "狗粮", 100, 150, 3, 0);
        product(bath, "小狗洗澡", 0, 60, 0, 1);
        product(beauty, "造型", 0, 200, 0, 1);
        // Launching again makes Home load the seeded categories; the wait until
        // CustomApp.categoryMsgList holds the two top categories shows they are loaded.
        Host.launch();
        home = next(HomeActivity.class);
        waitFor("the categories", () -> CustomApp.categoryMsgList != null && CustomApp.categoryMsgList.size() == 2);
        openTile(home, "收银");
        CashRegisterActivity cashier = next(CashRegisterActivity.class);
        View root = cashier.getWindow().getDecorView();
        // The click goes to the row's parent, which picks 洗护 in the cashier.
        assertTrue(((View) find(root, R.id.tv_itemreceivecash_text, "洗护").getParent()).performClick());
        click(cashier, R.id.tv_footerCashierFragment_add);
        ProductActivity products = next(ProductActivity.class);
        View list = products.getWindow().getDecorView();
        waitFor("the category's products", () -> !shownTexts(list, R.id.tv_itemProduct_type).isEmpty());
        // The product screen opens on 洗护's sub-category with the higher sort, 洗澡 (1) rather than
        // 美容 (0). It lists only that sub-category's product, so 狗粮 and 造型 stay out.
        assertEquals("洗澡", text(list, R.id.tv_product_title));
        assertEquals(Arrays.asList("小狗洗澡"), shownTexts(list, R.id.tv_itemProduct_type));
    }

    @Test
    public void theGoodsListLoadsItsNextPageAtTheEnd() {
        HomeActivity home = newShopHome("多货店");
        JsonObject food = category("食品", 0, 1);
        // Sixteen products with stock 1 each; the list shows newest first, so 货16 heads it and 货1
        // is last.
        for (int i = 1; i <= 16; i++) {
            product(food, "货" + i, 1, 2, 1, 0);
        }
        openTile(home, "商品管理");
        GoodsManageNewActivity goods = next(GoodsManageNewActivity.class);
        RecyclerView list = (RecyclerView) goods.findViewById(R.id.rv_goodsmag);
        waitFor("the first page", () -> find(list, R.id.tv_itemgoodsmag_type, "货16") != null);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("the second page", () -> {
            // The list scrolls to the end again on each check, so it follows rows appended since
            // the last scroll.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return find(list, R.id.tv_itemgoodsmag_type, "货1") != null;
        });
        // Stock total 16 counts all sixteen products, one each.
        assertEquals("16", text(goods.getWindow().getDecorView(), R.id.tv_goodsmag_sumstocks));
    }

    @Test
    public void addingChecksTheNameAndThePriceAndNeedsACategory() {
        HomeActivity home = newShopHome("空分类店");
        openTile(home, "商品管理");
        click(next(GoodsManageNewActivity.class), R.id.iv_goodsmag_addgoods);
        next(AddProductsActivity.class);
        // With no category the add screen refuses at once, and the goods list comes back.
        toast("目前您没有任何分类，无法创建商品，请先创建分类。");
        GoodsManageNewActivity goods = next(GoodsManageNewActivity.class);
        // One category seeded on the server is enough for the next attempt to open the form.
        category("食品", 0, 1);
        click(goods, R.id.iv_goodsmag_addgoods);
        AddProductsActivity add = next(AddProductsActivity.class);
        click(add, R.id.rl_addproducts_name);
        // Each field is checked as it is entered: empty name, an all-digit name, empty price, and
        // a price with text in it.
        enter("");
        toast("请输入商品名");
        click(add, R.id.rl_addproducts_name);
        enter("123");
        toast("输入的商品名不能为全数字");
        click(add, R.id.rl_addproducts_outprice);
        enter("");
        toast("请输入价格");
        click(add, R.id.rl_addproducts_outprice);
        enter("12元");
        toast("请输入正确的数字");
        click(add, R.id.rl_addproducts_name);
        enter("狗粮");
        // A valid name alone does not save, because no price was ever accepted; nothing is stored
        // for the shop.
        click(add, R.id.rl_addproducts_save);
        toast("请检查填写内容！");
        assertEquals(Arrays.asList(), Store.get().products.where(ProductsTest::shop));
    }

    @Test
    public void anUnknownCodeComesBackAloneAndNoBarcodeMakesOne() {
        HomeActivity home = newShopHome("扫码店");
        category("食品", 0, 1);
        openTile(home, "商品管理");
        click(next(GoodsManageNewActivity.class), R.id.iv_goodsmag_addgoods);
        AddProductsActivity add = next(AddProductsActivity.class);
        View form = add.getWindow().getDecorView();
        click(add, R.id.tv_addproducts_barCode);
        ScanCodeActivity scan = next(ScanCodeActivity.class);
        // This code matches no product, so the form keeps the code and leaves the name at its 点击输入
        // prompt.
        scan.onScanQRCodeSuccess("6900000000000");
        waitFor("the scan's answer", scan::isFinishing);
        answer(add, scan);
        assertEquals("6900000000000", text(form, R.id.tv_addproducts_barCode));
        assertEquals("点击输入", text(form, R.id.tv_addproducts_name));

        click(add, R.id.iv_addproducts_scanCode);
        scan = next(ScanCodeActivity.class);
        // The no-code button makes the form generate a code: SP followed by 14 digits.
        click(scan, R.id.tv_scanCode_noCode);
        answer(add, scan);
        assertTrue(text(form, R.id.tv_addproducts_barCode).matches("SP\\d{14}"));
    }

    @Test
    public void aCategoryHoldingProductsIsNotDeletedAndASubCategoryNeedsATopOne() {
        HomeActivity home = newShopHome("删分类店");
        ProductsCategoryActivity categories = openCategories(home);
        click(categories, R.id.tv_productcate_addsmall);
        // With no top category yet, adding a sub-category is refused.
        enter("玩具");
        toast("请先添加大分类！");
        JsonObject goods = category("用品", 0, 1);
        JsonObject toys = category("玩具", Store.id(goods, "category_id"), 1);
        JsonObject snacks = category("零食", Store.id(goods, "category_id"), 0);
        product(toys, "球", 1, 5, 1, 0);
        // Going back to the goods list and into categories again makes the screen list the seeded
        // rows.
        click(categories, R.id.iv_editgoods_back);
        click(next(GoodsManageNewActivity.class), R.id.tv_goodsmag_category);
        categories = next(ProductsCategoryActivity.class);
        View root = categories.getWindow().getDecorView();
        waitFor("the sub-categories", () -> shownTexts(root, R.id.tv_itemfsc_smallcate).equals(Arrays.asList("玩具", "零食")));
        click(categories, R.id.tv_productsCategory_edit);
        EditCategoryActivity edit = next(EditCategoryActivity.class);
        // Deleting the top category is refused while its child 玩具 holds a product; the refusal
        // comes in a remind dialog closed with rl_remind_enter.
        click(edit, R.id.iv_editcategory_delete);
        remind(R.id.rl_dialog_entry);
        waitFor("the refusal", () -> "此分类下已有商品，无法进行删除".equals(dialogText(R.id.tv_dialog_mid)));
        remind(R.id.rl_remind_enter);

        RecyclerView subs = (RecyclerView) edit.findViewById(R.id.recyclerView_editCategory);
        // In this list, the tv_editCategory_sort view of a sub-category row starts that row's
        // deletion, which the dialog then confirms.
        assertTrue(subs.findContainingItemView(find(subs, R.id.tv_itemeditcategory_small, "玩具"))
                .findViewById(R.id.tv_editCategory_sort).performClick());
        remind(R.id.rl_dialog_entry);
        waitFor("the refusal", () -> "此分类下已有商品，无法进行删除".equals(dialogText(R.id.tv_dialog_mid)));
        remind(R.id.rl_remind_enter);
        assertTrue(subs.findContainingItemView(find(subs, R.id.tv_itemeditcategory_small, "零食"))
                .findViewById(R.id.tv_editCategory_sort).performClick());
        remind(R.id.rl_dialog_entry);
        toast("删除成功！");
        waitFor("the row to go", () -> shownTexts(subs, R.id.tv_itemeditcategory_small).equals(Arrays.asList("玩具")));
        // Only the top category and the child holding a product remain, and 零食 is gone from the
        // server.
        assertEquals(Arrays.asList(goods, toys), Store.get().categories.where(ProductsTest::shop));
        assertEquals(null, Store.get().categories.get(Store.id(snacks, "category_id")));
    }

    @Test
    public void theStockValueIsHiddenFromAClerkWithoutTheInPricePower() {
        LoginAcitivity login = startToLogin();
        signIn(login, "15800000001"); // powers 2,5,6 in shop 53
        openTile(next(HomeActivity.class), "商品管理");
        View root = next(GoodsManageNewActivity.class).getWindow().getDecorView();
        waitFor("the totals", () -> !text(root, R.id.tv_goodsmag_sumstocks).isEmpty());
        // For this clerk the stock value shows as **, while the stock total still fills in.
        assertEquals("**", text(root, R.id.tv_gooodsmag_sumprice));
    }

    // ---- helpers ----

    /** Home's 商品管理, then its 分类 button. */
    private static ProductsCategoryActivity openCategories(HomeActivity home) {
        openTile(home, "商品管理");
        click(next(GoodsManageNewActivity.class), R.id.tv_goodsmag_category);
        return next(ProductsCategoryActivity.class);
    }

    /** The row belongs to the current shop. */
    private static boolean shop(JsonObject row) {
        // CustomApp.shopId is a string, so it is parsed to compare with the row's numeric shop_id;
        // rows with shop_id 0 never match a shop made here.
        return Store.id(row, "shop_id") == Integer.parseInt(CustomApp.shopId);
    }

    /** Taps the goods list's row that shows this name. */
    private static void tapRow(GoodsManageNewActivity goods, String name) {
        RecyclerView list = (RecyclerView) goods.findViewById(R.id.rv_goodsmag);
        // Waits until the row is present, then taps its centre with a down and an up 50 ms apart.
        // The coordinates are in the list's own frame, so the list's touch handling decides the
        // tap.
        waitFor("the row " + name, () -> find(list, R.id.tv_itemgoodsmag_type, name) != null);
        View row = list.findContainingItemView(find(list, R.id.tv_itemgoodsmag_type, name));
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    /** Long-presses the list's first row and drags it below the second, then lets go. */
    private static void dragDown(RecyclerView list) {
        View row = list.getChildAt(0);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the long-press timeout lets the drag start before any move arrives.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        for (int step = 1; step <= 6; step++) {
            // Six moves of 0.3 row heights each reach 1.8 rows lower, past the second row's
            // centre; the up at 1.8 rows drops the row there.
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + row.getHeight() * 0.3f * step, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.8f, 0));
        // Half a second lets the drop and its animation settle.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }


    /** Types into the app's input dialog (CustomDialog) and confirms. */
    private static void enter(String input) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.ed_input_dialog)).setText(input);
        assertTrue(dialog.findViewById(R.id.rl_entry_dialog).performClick());
        Host.idle();
    }

    /** Taps a button of the app's remind dialog (RemindDialog). */
    private static void remind(int button) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(dialog.findViewById(button).performClick());
        Host.idle();
    }

    /** Confirms the picker dialog at its current choice. */
    private static void pick() {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The confirm button is found by its text 确定, since find is given View.NO_ID.
        assertTrue(find(dialog, View.NO_ID, "确定").performClick());
        Host.idle();
    }

    /** Taps a row of the popup window shown last. */
    private static void popup(int row) {
        // The popup is taken from the application's shadow as the one shown last.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.getContentView().findViewById(row).performClick());
        Host.idle();
    }

    /** The album the app asked for answers with a picture file. */
    private static void takePhoto(Activity caller) throws Exception {
        // The next activity the caller started for a result must be the album's GET_CONTENT
        // request.
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        File picture = new File(caller.getCacheDir(), "picture.png");
        // A 40×30 red bitmap, written as PNG into the cache directory, gives the app a real file
        // to read and upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file's Uri comes back as the result's data, with RESULT_OK.
        shadowOf(caller).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Host.idle();
    }

    /** The texts of the shown views with this id, in view order. */
    private static List<String> shownTexts(View view, int id) {
        List<String> out = new ArrayList<>();
        // Only shown TextViews with this id count, so rows inside hidden parents are left out; the
        // depth-first walk gives view order.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(shownTexts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return out;
    }

    /** A category of the current shop, stored as the server stores one. */
    private static JsonObject category(String name, int pid, int sort) {
        // Only name, parent, sort and shop are set; the category_id that callers read comes from
        // the object insert returns.
        JsonObject c = new JsonObject();
        c.addProperty("shop_id", Integer.parseInt(CustomApp.shopId));
        c.addProperty("pid", pid);
        c.addProperty("name", name);
        c.addProperty("sort", sort);
        return Store.get().categories.insert(c);
    }

    /** A product of the current shop in that category, stored as the server stores one. */
    private static JsonObject product(JsonObject category, String name, double in, double out, int stocks, int isServer) {
        // in and out become in_price and out_price, and isServer 1 marks a service row.
        JsonObject p = new JsonObject();
        p.addProperty("shop_id", Integer.parseInt(CustomApp.shopId));
        p.addProperty("category_id", Store.id(category, "category_id"));
        p.addProperty("name", name);
        p.addProperty("in_price", in);
        p.addProperty("out_price", out);
        p.addProperty("plus_price", 0);
        p.addProperty("stocks", stocks);
        p.addProperty("is_server", isServer);
        p.addProperty("commissions", 0);
        p.addProperty("sort", 0);
        // Every text field is present as an empty string, and images starts as an empty array.
        for (String key : new String[]{"supplier", "specifications", "mark", "bar_code"}) {
            p.addProperty(key, "");
        }
        p.add("images", new JsonArray());
        // created takes Store.now(), the server's own clock.
        p.addProperty("created", Store.now());
        return Store.get().products.insert(p);
    }
}
