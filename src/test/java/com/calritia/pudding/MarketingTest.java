/*
 * Drives the marketing screens of a new or demo shop end to end: the poster list and editor, the
 * shop's ad tiles, scratch-card setup, publishing and winners, and the bag hub with its store
 * pages. Tests seed and read the Store backend directly. Where the app gates a screen behind the
 * paid check, the test sees the unpaid dialog and then reaches the screen as the paid path does,
 * through Host.start or a private field read by reflection. The helpers loaded and shown play the
 * WebView pages, while screen results and restarts are delivered by hand through shadows and
 * instrumentation. The job tests come first, then the refusal checks, then the helpers.
 */
package com.calritia.pudding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.calritia.pudding.activity.AwardsActivity;
import com.calritia.pudding.activity.BagActivity;
import com.calritia.pudding.activity.BannerActivity;
import com.calritia.pudding.activity.HomeActivity;
import com.calritia.pudding.activity.OpenVipActivity;
import com.calritia.pudding.activity.PosterActivity;
import com.calritia.pudding.activity.PosterWebActivity;
import com.calritia.pudding.activity.PrizeActivity;
import com.calritia.pudding.activity.PrizeCategoryActivity;
import com.calritia.pudding.activity.PublishActivity;
import com.calritia.pudding.activity.ScratchCardActivity;
import com.calritia.pudding.activity.ScratchCardCenterActivity;
import com.calritia.pudding.activity.ScreenshotsActivity;
import com.calritia.pudding.activity.SmallAdActivity;
import com.calritia.pudding.activity.SmallManageActivity;
import com.calritia.pudding.activity.TreasureBagActivity;
import com.calritia.pudding.activity.YouZanStoreActivity;
import com.calritia.pudding.customview.AdImagePopup;
import com.calritia.pudding.dataBean.WeChatImageMsg;
import com.calritia.pudding.utils.Constant;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pudding.host.Host;
import pudding.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Marketing: posters, small shop ads, scratch cards, the treasure bag and the bag hub. Robolectric's
 * WebView runs no JavaScript and renders no page: where a job needs the page's part, the test answers
 * through ShadowWebView as a device's WebView would (the page loaded, the value its script returned).
 */
public class MarketingTest extends AppTest {

    // ---- jobs ----

    @Test
    public void postersAreListedByTypeAndAnEditedPosterIsSavedAsAPicture() {
        // The type list leads with 全部, under which five posters show. Picking a type narrows the
        // posters to that type's two and hides ll_poster_contain, which the rules test sees return
        // with 全部.
        HomeActivity home = newShopHome("海报宠物店");
        PosterActivity posters = openPosters(home);
        View root = posters.getWindow().getDecorView();
        assertEquals(Arrays.asList("全部", "节日祝福", "开业促销", "宠物生日"), texts(root, R.id.tv_itemPosterName_name));
        assertEquals(5, texts(root, R.id.tv_itemPoster_name).size());
        tapRow(root, R.id.tv_itemPosterName_name, "开业促销");
        waitFor("the type's posters", () -> texts(root, R.id.tv_itemPoster_name).equals(Arrays.asList("会员日特惠", "盛大开业")));
        assertEquals(View.GONE, posters.findViewById(R.id.ll_poster_contain).getVisibility());

        // The editor stays behind the plus check, which an unpaid shop does not pass.
        tapRow(root, R.id.tv_itemPoster_name, "盛大开业");
        // An unpaid shop's tap gets the VIP dialog, and confirming it goes to OpenVipActivity.
        assertEquals("您现在不是会员，如想使用海报功能，需开通VIP", dialogText(R.id.tv_dialog_mid2));
        confirm();
        next(OpenVipActivity.class);

        // A paid shop's tap opens the editor on the template's pages; the host starts it so.
        JsonObject card = Store.get().greetingCards.first(c -> Store.str(c, "name").equals("盛大开业"));
        // The editor gets the template's edit page and view page as the url and view_url extras,
        // both taken from the Store's greeting card row.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PosterWebActivity.class)
                .putExtra("url", Store.str(card, "edit_url")).putExtra("view_url", Store.str(card, "view_url"));
        PosterWebActivity editor = (PosterWebActivity) Host.start(edit);
        WebView editPage = (WebView) editor.findViewById(R.id.webView_poster);
        ShadowWebView page = Shadows.shadowOf(editPage);
        // Until the page reports loaded, the editor has only loaded the edit page.
        assertEquals(Store.str(card, "edit_url"), page.getLastLoadedUrl());
        loaded(editPage);
        // Once the page reports loaded, the editor pushes the shop's name into it through
        // getTitle.
        assertEquals("javascript:getTitle(\"海报宠物店\")", page.getLastLoadedUrl());
        // The user edits the poster's text in the page; 生成 asks the page for it, and the page
        // answers with what it holds.
        click(editor, R.id.tv_poster_show);
        // 生成 asks the page for its data with getData and waits on the callback, and answering that
        // callback is what moves on to the screenshot screen.
        assertEquals("javascript:getData()", page.getLastEvaluatedJavascript());
        String edited = "{\"name\":\"盛大开业\",\"shop\":\"海报宠物店 开业全场八折\"}";
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(edited);
        ScreenshotsActivity shot = next(ScreenshotsActivity.class);
        WebView viewPage = (WebView) shot.findViewById(R.id.webView_screenshots);
        ShadowWebView view = Shadows.shadowOf(viewPage);
        // The screenshot screen loads the view page first, and only after it reports loaded does
        // it fill the page with the edited JSON through setData.
        assertEquals(Store.str(card, "view_url"), view.getLastLoadedUrl());
        loaded(viewPage);
        assertEquals("javascript:setData(" + edited + ")", view.getLastLoadedUrl());
        // The page needs a size before the save can draw it, and shown gives it its frame's size.
        shown(viewPage);
        click(shot, R.id.tv_screenshots_save);
        File[] saved = new File(Constant.IMAGE_DIR).listFiles();
        // Exactly one file means the image folder must hold nothing before this save.
        assertEquals(1, saved.length);
        assertEquals("海报已保存到 " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // A positive width shows that the file decodes as a picture.
        assertTrue(BitmapFactory.decodeFile(saved[0].getAbsolutePath()).getWidth() > 0);
    }

    @Test
    public void aShopAdIsMadeFromALibraryPictureEditedAndDeletedAndListedByPosition() {
        // Only the add tile shows at first. The ad is made from the 充值有礼 library picture, then
        // renamed, then deleted, with each change checked in the Store and in the tiles after a
        // restart.
        HomeActivity home = newShopHome("小程序宠物店");
        SmallManageActivity manage = openSmallManage(home);
        View root = manage.getWindow().getDecorView();
        assertEquals(Arrays.asList("点击添加一张"), texts(root, R.id.tv_smallManage_adt));

        // The ad editor stays behind the plus check, which an unpaid shop does not pass.
        tapRow(root, R.id.tv_smallManage_adt, "点击添加一张");
        assertEquals("您现在不是会员，如想编辑小程序，需开通VIP", dialogText(R.id.tv_dialog_mid2));
        cancel();

        SmallAdActivity ad = paidPick(manage, "充值有礼");
        // The editor's title starts as the picture's title.
        assertEquals("充值有礼", text(ad.getWindow().getDecorView(), R.id.ed_smallAd_title));
        type(ad, R.id.ed_smallAd_title, "充值满200送50");
        type(ad, R.id.ed_smallAd_content, "到店充值满200元送50元");
        click(ad, R.id.tv_smallAd_save);
        toast("广告保存成功！");
        assertTrue(ad.isFinishing());
        List<JsonObject> ads = shopAds();
        // The ad is saved at position 1 with the library picture's image_url, and shopAds reads
        // position 1 only.
        assertEquals(1, ads.size());
        assertEquals("充值满200送50", Store.str(ads.get(0), "title"));
        assertEquals("到店充值满200元送50元", Store.str(ads.get(0), "content"));
        assertEquals(Store.str(Store.get().images.first(i -> Store.str(i, "title").equals("充值有礼")), "image_url"),
                Store.str(ads.get(0), "image_url"));
        // The manage screen reloads on restart, and the new ad tile comes before the add tile.
        backTo(manage);
        waitFor("the ad listed", () -> texts(root, R.id.tv_smallManage_adt).equals(Arrays.asList("充值满200送50", "点击添加一张")));

        SmallAdActivity edit = paidEdit(manage, 0);
        // The editor fills its fields from the tile's entry, so the test waits for the content
        // before typing.
        waitFor("the ad's content", () -> text(edit.getWindow().getDecorView(), R.id.ed_smallAd_content).equals("到店充值满200元送50元"));
        type(edit, R.id.ed_smallAd_title, "充值满300送80");
        click(edit, R.id.tv_smallAd_save);
        waitFor("the ad saved", edit::isFinishing);
        assertEquals("充值满300送80", Store.str(shopAds().get(0), "title"));
        backTo(manage);
        waitFor("the ad renamed", () -> texts(root, R.id.tv_smallManage_adt).equals(Arrays.asList("充值满300送80", "点击添加一张")));

        SmallAdActivity delete = paidEdit(manage, 0);
        click(delete, R.id.tv_smallAd_delete);
        // Delete asks first, and only confirming removes the Store row and closes the editor.
        assertEquals("是否删除该广告", dialogText(R.id.tv_dialog_mid));
        confirm();
        waitFor("the ad deleted", delete::isFinishing);
        assertEquals(0, shopAds().size());
        backTo(manage);
        waitFor("the add tile alone", () -> texts(root, R.id.tv_smallManage_adt).equals(Arrays.asList("点击添加一张")));
    }

    @Test
    public void aScratchCardGetsPrizesDatesAndContactsIsPublishedOpensItsPageAndIsListed() {
        // Sets up the 店庆 card with two prizes, dates and contacts, then previews and publishes it.
        // It then checks the campaign list, the winners, a hand-over and the take-down.
        newShopHome("刮刮卡宠物店");
        BagActivity bag = startBag();
        tapWhenLoaded(bag, R.id.iv_bag_ggk);
        ScratchCardActivity cards = next(ScratchCardActivity.class);
        View root = cards.getWindow().getDecorView();
        // Three card templates are listed, and 店庆 opens the prize setup under its own title.
        waitFor("the cards", () -> texts(root, R.id.tv_itemScratchCard_name).equals(Arrays.asList("新春", "店庆", "会员日")));
        tapRow(root, R.id.tv_itemScratchCard_name, "店庆");
        PrizeActivity prize = next(PrizeActivity.class);
        assertEquals("店庆", text(prize.getWindow().getDecorView(), R.id.tv_prize_title));

        // The first prize: a category's picture, a name, a count typed in and one more added.
        choosePrize(prize, 0, "宠物零食", "冻干零食");
        // Tapping the count opens a number input, and typing 4 then pressing add once gives 5.
        assertTrue(prizeSlot(prize, 0).findViewById(R.id.tv_itemPrize_number).performClick());
        input("4");
        assertTrue(prizeSlot(prize, 0).findViewById(R.id.iv_itemPrize_add).performClick());
        Host.idle();
        assertEquals("5", text(prizeSlot(prize, 0), R.id.tv_itemPrize_number));
        // A second prize from the trailing slot.
        assertTrue(prizeSlot(prize, 1).findViewById(R.id.ll_itemPrize_default).performClick());
        Host.idle();
        choosePrize(prize, 1, "洗护套餐", "精致洗护一次");
        type(prize, R.id.ed_prize_number, "60");
        // Probability is all prize counts over the cards: (5 + 1) / 60 = 10.00%.
        assertEquals("10.00%", text(prize.getWindow().getDecorView(), R.id.tv_prize_probability));
        // Counted from today, the activity runs from day 1 at 10:00 to day 8 at 20:00; the
        // exchange starts with it and ends on day 15 at 20:00.
        Calendar start = hour(1, 10);
        Calendar over = hour(8, 20);
        Calendar cashOver = hour(15, 20);
        pickTime(prize, R.id.tv_prize_startTime, start);
        pickTime(prize, R.id.tv_prize_endTime, over);
        pickTime(prize, R.id.tv_prize_exchangeStart, start);
        pickTime(prize, R.id.tv_prize_exchangeEnd, cashOver);
        type(prize, R.id.ed_prize_address, "演示市刮卡路8号");
        type(prize, R.id.ed_prize_phone, "02088886666");
        type(prize, R.id.ed_prize_weiXin, "pet_scratch");
        type(prize, R.id.ed_prize_other, "凭兑奖码到店领取");

        click(prize, R.id.tv_prize_preview);
        PublishActivity preview = next(PublishActivity.class);
        View page = preview.getWindow().getDecorView();
        // The preview lists both prizes, and two names showing is the sign that it has loaded.
        waitFor("the preview", () -> texts(page, R.id.tv_publish_name).size() == 2);
        assertEquals("发布预览", text(page, R.id.tv_publish_title));
        assertEquals(Arrays.asList("冻干零食", "精致洗护一次"), texts(page, R.id.tv_publish_name));
        assertEquals("60张", text(page, R.id.tv_publish_number));
        assertEquals("10.00%", text(page, R.id.tv_publish_probability));
        // Preview times show to the hour, in the yyyy/MM/dd HH时 pattern.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH时").format(start.getTime()), text(page, R.id.tv_publish_startTime));
        assertEquals("pet_scratch", text(page, R.id.tv_publish_weiXin));
        click(preview, R.id.tv_publish_p);
        BannerActivity published = next(BannerActivity.class);
        List<JsonObject> activities = shopActivities();
        assertEquals(1, activities.size());
        JsonObject activity = activities.get(0);
        // Publishing stores one activity, and the banner screen loads the url the Store gave it.
        assertEquals(Store.str(activity, "url"), Shadows.shadowOf((WebView) published.findViewById(R.id.webView_banner)).getLastLoadedUrl());
        assertEquals("店庆", text(published.getWindow().getDecorView(), R.id.tv_banner_title));
        assertEquals(60, Store.id(activity, "play_number"));
        // Times are stored in seconds, and the exchange end is stored as cash_over_time.
        assertEquals(start.getTimeInMillis() / 1000, (long) Store.num(activity, "start_time"));
        assertEquals(cashOver.getTimeInMillis() / 1000, (long) Store.num(activity, "cash_over_time"));
        assertEquals("演示市刮卡路8号", Store.str(activity, "shop_address"));
        int id = Store.id(activity, "shop_scratch_card_id");
        List<String> prizes = new ArrayList<>();
        for (JsonObject p : Store.get().prizes.where(p -> Store.id(p, "activity") == id)) {
            prizes.add(Store.str(p, "prize_name") + "×" + Store.id(p, "total_number"));
        }
        // Prizes are stored per activity with their counts, 5 and 1, in slot order.
        assertEquals(Arrays.asList("冻干零食×5", "精致洗护一次×1"), prizes);

        // The campaign list shows it; its row opens the details, and 查看 the published page.
        click(cards, R.id.tv_scratchCard_my);
        // The card screen stays under the published ones, and its button opens the campaign
        // center.
        ScratchCardCenterActivity center = next(ScratchCardCenterActivity.class);
        View list = center.getWindow().getDecorView();
        // A campaign is named by its card plus 刮刮卡; while live it offers 下架 and counts 0 winners
        // so far.
        waitFor("the campaigns", () -> texts(list, R.id.tv_itemScratchCenter_name).equals(Arrays.asList("店庆刮刮卡")));
        assertEquals("下架", text(list, R.id.tv_itemScratchCenter_off));
        assertEquals("0人", text(list, R.id.tv_itemScratchCenter_awards));
        tapRow(list, R.id.tv_itemScratchCenter_name, "店庆刮刮卡");
        PublishActivity details = next(PublishActivity.class);
        assertEquals("活动详情", text(details.getWindow().getDecorView(), R.id.tv_publish_title));
        click(details, R.id.tv_publish_check);
        BannerActivity livePage = next(BannerActivity.class);
        assertEquals(Store.str(activity, "url"), Shadows.shadowOf((WebView) livePage.findViewById(R.id.webView_banner)).getLastLoadedUrl());

        // A customer wins on the published page (outside the app); the shop lists the winners
        // and hands over the prize.
        win(activity, "冻干零食", "团团", "Q7W2E9");
        win(activity, "精致洗护一次", "圆圆", "K5D8R1");
        tapRow(list, R.id.tv_scratchCenter_show, "查看获奖");
        AwardsActivity awards = next(AwardsActivity.class);
        View winners = awards.getWindow().getDecorView();
        // Winners show by nickname, and searching Q7W leaves only 团团, whose code begins with it.
        waitFor("the winners", () -> texts(winners, R.id.tv_award_name).equals(Arrays.asList("微信昵称：团团", "微信昵称：圆圆")));
        type(awards, R.id.ed_award_search, "Q7W");
        waitFor("the winner of the code", () -> texts(winners, R.id.tv_award_name).equals(Arrays.asList("微信昵称：团团")));
        assertEquals("兑换码：Q7W2E9", text(winners, R.id.tv_award_code));
        assertEquals("奖品：冻干零食", text(winners, R.id.tv_award_prize));
        tapRow(winners, R.id.tv_award_exchange, "兑换");
        assertEquals("是否为团团兑奖？", dialogText(R.id.tv_dialog_mid));
        confirm();
        // Confirming hands the prize over: the row reads 已兑换 and the hit log's used becomes 1.
        waitFor("the prize handed over", () -> text(winners, R.id.tv_award_exchange).equals("已兑换"));
        assertEquals(1, Store.id(Store.get().hitLogs.first(h -> Store.str(h, "code").equals("Q7W2E9")), "used"));

        // Taking the campaign down stops it.
        tapRow(list, R.id.tv_itemScratchCenter_off, "下架");
        assertEquals("是否下架该刮刮卡？下架后刮刮卡将立即消失。", dialogText(R.id.tv_dialog_mid));
        confirm();
        waitFor("the campaign taken down", () -> text(list, R.id.tv_itemScratchCenter_off).equals("已下架"));
        // After the take-down the row reads 已下架 and the activity's status is -1.
        assertEquals(-1, Store.id(activity, "status"));
    }

    @Test
    public void theBagHubOpensPostersScratchCardsAndBothStoresThroughTheStoreStandIn() {
        // The hub opens posters and scratch cards, and each store button opens the store page on
        // the url of its module in the Store.
        newShopHome("百宝袋宠物店");
        BagActivity bag = startBag();
        tapWhenLoaded(bag, R.id.iv_bag_hb);
        next(PosterActivity.class);
        // An open scratch-card module shows the bag_ggk_on picture; the closed-module test sees
        // the plain bag_hb picture instead.
        assertEquals(R.drawable.bag_ggk_on, Shadows.shadowOf(((ImageView) bag.findViewById(R.id.iv_bag_ggk)).getDrawable()).getCreatedFromResId());
        click(bag, R.id.iv_bag_ggk);
        next(ScratchCardActivity.class);
        // Each entry holds the button id, the index into bagModules and the expected page title.
        Object[][] stores = {{R.id.iv_bag_ling, 3, "活体商城"}, {R.id.iv_bag_product, 4, "货品商城"}};
        for (Object[] entry : stores) {
            click(bag, (Integer) entry[0]);
            YouZanStoreActivity store = next(YouZanStoreActivity.class);
            assertEquals(entry[2], text(store.getWindow().getDecorView(), R.id.tv_youzan_title));
            WebView page = (WebView) store.findViewById(R.id.youzan_web);
            assertEquals(Store.str(Store.get().bagModules.get((Integer) entry[1]), "url"), Shadows.shadowOf(page).getLastLoadedUrl());
            // An uncertified shop is asked to certify over the store page.
            waitFor("the certification prompt", () -> latestPopup() != null && latestPopup().isShowing());
            // The prompt is closed before the next store is opened.
            latestPopup().dismiss();
        }
    }

    // ---- rules ----

    @Test
    public void postersTellOfATemplateInDesignFindByKeywordAndTheAllTabComesBack() {
        // 生日派对 is a template still in design, so it only toasts and opens no dialog, not even the
        // VIP check.
        PosterActivity posters = openPosters(newShopHome("海报规则店"));
        View root = posters.getWindow().getDecorView();
        tapRow(root, R.id.tv_itemPosterName_name, "宠物生日");
        waitFor("the type's posters", () -> texts(root, R.id.tv_itemPoster_name).equals(Arrays.asList("生日派对", "萌宠生日会")));
        tapRow(root, R.id.tv_itemPoster_name, "生日派对");
        toast("设计中，敬请期待！");
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The search filters posters by keyword, and 开业 finds only 盛大开业.
        type(posters, R.id.ed_poster_search, "开业");
        waitFor("the posters found", () -> texts(root, R.id.tv_itemPoster_name).equals(Arrays.asList("盛大开业")));
        tapRow(root, R.id.tv_itemPosterName_name, "全部");
        waitFor("the recommended posters", () -> texts(root, R.id.tv_itemPoster_name).size() == 5);
        // Back on 全部, the five recommended posters return and ll_poster_contain shows again.
        assertEquals(View.VISIBLE, posters.findViewById(R.id.ll_poster_contain).getVisibility());
    }

    @Test
    public void anAdNeedsATitleAndLeavingWithEditsAsksFirst() {
        SmallManageActivity manage = openSmallManage(newShopHome("广告规则店"));
        // An empty title is refused on save and the editor stays open. Going back with unsaved
        // edits asks first, and confirming leaves without storing any ad.
        SmallAdActivity ad = paidPick(manage, "新店开业");
        type(ad, R.id.ed_smallAd_title, "");
        click(ad, R.id.tv_smallAd_save);
        toast("广告标题填写不正确");
        assertTrue(!ad.isFinishing());
        click(ad, R.id.ll_smallAd_back);
        assertEquals("编辑内容尚未保存是否返回？", dialogText(R.id.tv_dialog_mid));
        confirm();
        assertTrue(ad.isFinishing());
        assertEquals(0, shopAds().size());
    }

    @Test
    public void scratchCardSetupChecksPrizesCountsDatesAndContactsInTurn() {
        // Each preview press is refused for the first missing or wrong field, in this order:
        // prize, card count, start date, activity length, exchange length, address.
        HomeActivity home = newShopHome("刮卡规则店");
        openTile(home, "百宝袋");
        // The treasure bag's own scratch-card button only toasts, so the card screen is reached
        // through the bag hub.
        click(next(TreasureBagActivity.class), R.id.iv_scratchCard);
        toast("此功能正在开发中，尽情期待！");
        BagActivity bag = startBag();
        tapWhenLoaded(bag, R.id.iv_bag_ggk);
        ScratchCardActivity cards = next(ScratchCardActivity.class);
        waitFor("the cards", () -> texts(cards.getWindow().getDecorView(), R.id.tv_itemScratchCard_name).size() == 3);
        tapRow(cards.getWindow().getDecorView(), R.id.tv_itemScratchCard_name, "新春");
        PrizeActivity prize = next(PrizeActivity.class);
        // The trailing slot only adds a prize: a prize's picture is chosen once it has a count.
        assertTrue(!prizeSlot(prize, 1).findViewById(R.id.ll_itemPrize_add).isShown());
        // With no prize chosen, preview names the first slot.
        click(prize, R.id.tv_prize_preview);
        toast("请完善第1个奖品");

        assertTrue(prizeSlot(prize, 0).findViewById(R.id.ll_itemPrize_add).performClick());
        PrizeCategoryActivity categories = next(PrizeCategoryActivity.class);
        // The category screen checks the name before the category and stays open on either
        // refusal.
        click(categories, R.id.rl_prizeCategory_save);
        toast("请输入奖品名称！");
        type(categories, R.id.ed_prizeCategory_category, "狗狗玩具");
        click(categories, R.id.rl_prizeCategory_save);
        toast("请选择奖品分类！");
        assertTrue(!categories.isFinishing());
        click(categories, R.id.iv_prizeCategory_back);
        choosePrize(prize, 0, "宠物玩具", "狗狗玩具");

        assertTrue(prizeSlot(prize, 0).findViewById(R.id.tv_itemPrize_number).performClick());
        // A fraction is refused, and the count stays at the 1 that a new prize starts with.
        input("1.5");
        toast("请输入整数！");
        assertEquals("1", text(prizeSlot(prize, 0), R.id.tv_itemPrize_number));
        click(prize, R.id.tv_prize_preview);
        toast("请填写刮刮卡数量！");
        type(prize, R.id.ed_prize_number, "1");
        // One prize over one card gives 1 / 1 = 100.00%.
        assertEquals("100.00%", text(prize.getWindow().getDecorView(), R.id.tv_prize_probability));
        click(prize, R.id.tv_prize_preview);
        toast("请填写活动开始日期！");
        // A start and end on the same hour is too short, while ending a day later passes.
        pickTime(prize, R.id.tv_prize_startTime, hour(2, 9));
        pickTime(prize, R.id.tv_prize_endTime, hour(2, 9));
        click(prize, R.id.tv_prize_preview);
        toast("活动日期太短！");
        pickTime(prize, R.id.tv_prize_endTime, hour(3, 9));
        // An exchange that ends a day before it starts is too short; ending on day 5 passes, and
        // the address is checked next.
        pickTime(prize, R.id.tv_prize_exchangeStart, hour(4, 9));
        pickTime(prize, R.id.tv_prize_exchangeEnd, hour(3, 9));
        click(prize, R.id.tv_prize_preview);
        toast("兑奖日期太短！");
        pickTime(prize, R.id.tv_prize_exchangeEnd, hour(5, 9));
        click(prize, R.id.tv_prize_preview);
        toast("请填写店铺地址！");
        // None of the refusals opens a screen.
        assertEquals(null, Host.next(300));
    }

    @Test
    public void demoShopsOnlyViewAdsAndStayOutOfTheStoresAndAClosedModuleIsTold() {
        // A demo shop may view ads but not edit them, and both store buttons answer with a
        // one-button dialog instead of a page.
        HomeActivity home = demoHome();
        SmallManageActivity manage = openSmallManage(home);
        tapRow(manage.getWindow().getDecorView(), R.id.tv_smallManage_adt,
                texts(manage.getWindow().getDecorView(), R.id.tv_smallManage_adt).get(0));
        toast("该店铺仅供查看数据！！");
        BagActivity bag = startBag();
        tapWhenLoaded(bag, R.id.iv_bag_ling);
        assertEquals("演示账号无法使用！", dialogText(R.id.tv_dialog_mid));
        confirmSingle();
        click(bag, R.id.iv_bag_product);
        assertEquals("演示账号无法使用！", dialogText(R.id.tv_dialog_mid));
        confirmSingle();
        assertEquals(null, Host.next(300));

        // Module 1 is the one behind the posters button, and setting ok to 0 closes it. The
        // finally sets it back to 1 whatever the asserts do, for the tests that follow.
        JsonObject posters = Store.get().bagModules.get(1);
        posters.addProperty("ok", "0");
        try {
            BagActivity closed = startBag();
            tapWhenLoaded(closed, R.id.iv_bag_hb);
            // A closed module shows the plain bag_hb picture, and its tap reports 此模块暂未开放 without
            // opening posters.
            assertEquals(R.drawable.bag_hb, Shadows.shadowOf(((ImageView) closed.findViewById(R.id.iv_bag_hb)).getDrawable()).getCreatedFromResId());
            assertEquals("此模块暂未开放!", dialogText(R.id.tv_dialog_mid));
            assertEquals(null, Host.next(300));
        } finally {
            posters.addProperty("ok", "1");
        }
    }

    // ---- helpers ----

    private static PosterActivity openPosters(HomeActivity home) {
        // Posters open from the treasure bag, and both the poster list and the type list must be
        // filled before returning.
        openTile(home, "百宝袋");
        click(next(TreasureBagActivity.class), R.id.iv_activityPoster);
        PosterActivity posters = next(PosterActivity.class);
        View root = posters.getWindow().getDecorView();
        waitFor("the posters and types", () -> texts(root, R.id.tv_itemPoster_name).size() > 0
                && texts(root, R.id.tv_itemPosterName_name).size() > 0);
        return posters;
    }

    private static SmallManageActivity openSmallManage(HomeActivity home) {
        openTile(home, "百宝袋");
        click(next(TreasureBagActivity.class), R.id.iv_bag_small);
        SmallManageActivity manage = next(SmallManageActivity.class);
        // At least the add tile must show before the screen counts as loaded.
        waitFor("the ad tiles", () -> texts(manage.getWindow().getDecorView(), R.id.tv_smallManage_adt).size() > 0);
        return manage;
    }

    /**
     * What a paid shop's tap on the add tile does: the picture picker opens (the plus check keeps an
     * unpaid shop's tap from it), and the picture tapped there goes to the ad editor.
     */
    private static SmallAdActivity paidPick(SmallManageActivity manage, String picture) {
        // The picker is a private field of the manage screen, read by reflection and shown over
        // the ad list as the paid tap would show it.
        AdImagePopup picker = ReflectionHelpers.getField(manage, "adImagePopup");
        picker.showPopupWindow(manage.findViewById(R.id.recyclerView_ad), manage);
        View pictures = picker.getContentView();
        // The library's four pictures reuse the tile text id, so texts finds them inside the
        // popup's view.
        waitFor("the pictures", () -> texts(pictures, R.id.tv_smallManage_adt).equals(Arrays.asList("新店开业", "充值有礼", "洗护特惠", "疫苗提醒")));
        tapRow(pictures, R.id.tv_smallManage_adt, picture);
        // Tapping a picture closes the picker and starts the editor.
        assertTrue(!picker.isShowing());
        return next(SmallAdActivity.class);
    }

    /**
     * What a paid shop's tap on an ad tile does: the tile's entry goes to the editor through
     * CustomApp.object (the plus check keeps an unpaid shop's tap from it).
     */
    private static SmallAdActivity paidEdit(SmallManageActivity manage, int tile) {
        // The tile list is a private field. The entry has to be in CustomApp.object before the
        // editor starts, so the assignment comes first.
        List<WeChatImageMsg> tiles = ReflectionHelpers.getField(manage, "weChatImageMsgs");
        CustomApp.object = tiles.get(tile);
        return (SmallAdActivity) Host.start(new Intent(manage, SmallAdActivity.class));
    }

    /** The host brings a screen back after the one above it closed (onRestart). */
    private static void backTo(Activity activity) {
        // Runs onRestart on the screen, which the tests rely on to reload its list, then idles so
        // the reload finishes.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(activity);
        Host.idle();
    }

    private static List<JsonObject> shopAds() {
        int shop = Integer.parseInt(CustomApp.shopId);
        // Only the current shop's ads at position 1 count.
        return Store.get().ads.where(a -> Store.id(a, "shop_id") == shop && Store.id(a, "position") == 1);
    }

    /** The host starts the bag hub, which nothing in the app opens. */
    private static BagActivity startBag() {
        return (BagActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), BagActivity.class));
    }

    /** Taps the hub's button once its modules have loaded (before that every tap only toasts). */
    private static void tapWhenLoaded(BagActivity bag, int id) {
        // bagMsgList stays null until the modules have answered.
        waitFor("the modules", () -> ReflectionHelpers.getField(bag, "bagMsgList") != null);
        click(bag, id);
    }

    /** The prize slot at this position of the prize setup's list. */
    private static View prizeSlot(PrizeActivity prize, int position) {
        RecyclerView slots = (RecyclerView) prize.findViewById(R.id.recyclerView_prize);
        // A slot's holder exists only once the list has bound it, so the test waits for it.
        waitFor("prize slot " + position, () -> slots.findViewHolderForAdapterPosition(position) != null);
        return slots.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks the slot's picture from a prize category, names the prize and brings both back. */
    private static void choosePrize(PrizeActivity prize, int position, String category, String name) {
        assertTrue(prizeSlot(prize, position).findViewById(R.id.ll_itemPrize_add).performClick());
        PrizeCategoryActivity categories = next(PrizeCategoryActivity.class);
        View root = categories.getWindow().getDecorView();
        // The categories must load before one can be tapped.
        waitFor("the categories", () -> texts(root, R.id.iv_itemPrizeCategory_name).size() > 0);
        tapRow(root, R.id.iv_itemPrizeCategory_name, category);
        type(categories, R.id.ed_prizeCategory_category, name);
        click(categories, R.id.rl_prizeCategory_save);
        assertTrue(categories.isFinishing());
        // The category screen finished with a result, and the prize screen is handed that result
        // code and intent, as a return to it would bring.
        Shadows.shadowOf(prize).receiveResult(categories.getIntent(), Shadows.shadowOf(categories).getResultCode(),
                Shadows.shadowOf(categories).getResultIntent());
        Host.idle();
        // The slot then shows the typed name.
        assertEquals(name, text(prizeSlot(prize, position), R.id.tv_itemPrize_name));
    }

    /** The given day from today at the given hour. */
    private static Calendar hour(int days, int hourOfDay) {
        // For example, hour(2, 9) is the day after tomorrow at 09:00:00.000.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Taps a date field and turns the time picker's wheels to the hour, then taps 确定. */
    private static void pickTime(Activity activity, int field, Calendar time) {
        click(activity, field);
        // The click opens the date dialog. Its year, month, day and hour wheels are found inside
        // the latest dialog, and the month is shifted from Calendar's 0-based count to the wheel's
        // 1-based one.
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) described(content, "year")).setValue(time.get(Calendar.YEAR));
        ((NumberPicker) described(content, "month")).setValue(time.get(Calendar.MONTH) + 1);
        ((NumberPicker) described(content, "day")).setValue(time.get(Calendar.DAY_OF_MONTH));
        ((NumberPicker) described(content, "hour")).setValue(time.get(Calendar.HOUR_OF_DAY));
        // 确定 has no id, so it is found by its text.
        assertTrue(find(content, View.NO_ID, "确定").performClick());
        Host.idle();
    }


    /** A customer's win on the campaign's public page, which records it with the backend. */
    private static void win(JsonObject activity, String prizeName, String nickname, String code) {
        int id = Store.id(activity, "shop_scratch_card_id");
        // The prize is looked up by campaign id and name, so the log points at the right prize
        // row.
        JsonObject prize = Store.get().prizes.first(p -> Store.id(p, "activity") == id && Store.str(p, "prize_name").equals(prizeName));
        JsonObject log = new JsonObject();
        log.addProperty("activity", id);
        log.addProperty("prize_id", Store.id(prize, "id"));
        log.addProperty("prize_name", prizeName);
        log.addProperty("code", code);
        // A new win is unused, and handing the prize over sets used to 1.
        log.addProperty("used", 0);
        log.addProperty("wx_uid", "wx_" + code);
        log.addProperty("nickname", nickname);
        log.addProperty("head_img_url", "");
        Store.get().hitLogs.insert(log);
    }

    private static List<JsonObject> shopActivities() {
        int shop = Integer.parseInt(CustomApp.shopId);
        // All of this shop's scratch activities, whatever their status.
        return Store.get().scratchActivities.where(a -> Store.id(a, "shop_id") == shop);
    }


    /** The WebView reports its page loaded, as a device's WebView does once the page is in. */
    private static void loaded(WebView web) {
        ShadowWebView page = Shadows.shadowOf(web);
        // The url is read before the callbacks, because they may load javascript: urls that would
        // replace it as the last loaded one.
        String url = page.getLastLoadedUrl();
        // The chrome client is optional, so a full progress goes to it only when one is set.
        if (page.getWebChromeClient() != null) {
            page.getWebChromeClient().onProgressChanged(web, 100);
        }
        // onPageFinished is what the screens wait on before scripting the page.
        page.getWebViewClient().onPageFinished(web, url);
        Host.idle();
    }

    /**
     * The WebView takes the frame its layout gives it, as a device's does: Robolectric's WebView
     * leaves out the frame (its setFrame does nothing), so the test sets it.
     */
    private static void shown(WebView web) {
        View frame = (View) web.getParent();
        // The test waits for the frame's layout so that its size is known.
        waitFor("the page's frame", () -> frame.getHeight() > 0);
        // Setting mRight and mBottom to the frame's width and height gives the WebView that size.
        ReflectionHelpers.setField(View.class, web, "mRight", frame.getWidth());
        ReflectionHelpers.setField(View.class, web, "mBottom", frame.getHeight());
    }


    /** Taps the cancel button of the latest RemindDialog. */
    private static void cancel() {
        // The dialog must be showing; the cancel button is then clicked and the host idles so the
        // dismissal settles.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.rl_dialog_cancel).performClick());
        Host.idle();
    }
}
