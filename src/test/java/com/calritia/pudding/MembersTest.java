/*
 * Drives the app's member screens through their UI under Robolectric and checks each result both
 * on screen and in the server-side Store records. Each test starts from a shop home, either the
 * demo shop or a fresh one from newShopHome, and seeds members or phone contacts where it needs
 * them. It then moves from activity to activity with next(), tapping views and waiting with
 * waitFor until lists, dialogs or toasts settle. The private helpers at the end form that path:
 * member() writes records straight into Store, contacts() registers a contacts provider, and the
 * list, grid, dialog, popup and date helpers find views and tap them. VipActivity.mVipCount and
 * CustomApp.shopId are the static state that ties what a screen shows to the records checked.
 */
package com.calritia.pudding;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calritia.pudding.activity.AddVipActivity;
import com.calritia.pudding.activity.ChoosVipActivity;
import com.calritia.pudding.activity.EditMemberActivity;
import com.calritia.pudding.activity.HomeActivity;
import com.calritia.pudding.activity.ImportContactsActivity;
import com.calritia.pudding.activity.ImportSingleActivity;
import com.calritia.pudding.activity.NewToDoActivity;
import com.calritia.pudding.activity.OpenVipActivity;
import com.calritia.pudding.activity.SetingActivity;
import com.calritia.pudding.activity.ToDoNewActivity;
import com.calritia.pudding.activity.VipActivity;
import com.calritia.pudding.activity.VipCardSetingActivity;
import com.calritia.pudding.activity.VipDetailsActivity;
import com.calritia.pudding.activity.VipFilterActivity;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pudding.host.Host;
import pudding.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Members: list, search, filter, add, import, details, edit, delete, levels, the member picker. */
public class MembersTest extends AppTest {

    @Test
    public void theListShowsTheShopsMembersAndTheSearchFindsThem() {
        HomeActivity home = demoHome();
        openTile(home, "会员");
        VipActivity vip = next(VipActivity.class);
        List<String> all = Arrays.asList("陈静", "刘洋", "王芳", "李娜", "张伟"); // newest first
        // The demo shop holds five members, listed with the last created first, so the list is
        // compared as an ordered list and not as a set.
        waitFor("the members", () -> names(vip, R.id.lv_vip).equals(all));
        // mVipCount is a static field on VipActivity, so it is read from the class; other tests
        // wait on the same field through members().
        assertEquals(5, VipActivity.mVipCount);
        type(vip, R.id.ed_vip_search, "王");
        waitFor("the search by name", () -> names(vip, R.id.lv_vip).equals(Arrays.asList("王芳")));
        // A full phone number also matches, so the search box covers both the name and the phone
        // columns.
        type(vip, R.id.ed_vip_search, "13800000004");
        waitFor("the search by phone", () -> names(vip, R.id.lv_vip).equals(Arrays.asList("刘洋")));
        // Clearing the box must bring the whole list back in its first order, not leave the last
        // search result in place.
        type(vip, R.id.ed_vip_search, "");
        waitFor("the whole list again", () -> names(vip, R.id.lv_vip).equals(all));
    }

    @Test
    public void aFilterByCardLevelShowsOnlyItsMembers() {
        HomeActivity home = demoHome();
        openTile(home, "会员");
        VipActivity vip = next(VipActivity.class);
        waitFor("the members", () -> names(vip, R.id.lv_vip).size() == 5);
        click(vip, R.id.iv_vipFilter);
        VipFilterActivity filter = next(VipFilterActivity.class);
        // pick() waits until the label appears in the grid, so the filter's card-level choices may
        // arrive after the screen has opened.
        pick(filter, R.id.rv_vipCard, "金卡");
        click(filter, R.id.tv_sure);
        waitFor("the gold card members", () -> names(vip, R.id.lv_vip).equals(Arrays.asList("张伟")));
    }

    @Test
    public void anAddedMemberIsStoredWithWhatTheFormHolds() {
        // A fresh shop with zero members, so the new member is the only record that the phone
        // lookup below can match.
        VipActivity vip = members(newShopHome("添加会员店"), 0);
        click(vip, R.id.iv_vip_add);
        AddVipActivity add = next(AddVipActivity.class);
        type(add, R.id.ed_addMember_name, "赵敏");
        String phone = newPhone();
        type(add, R.id.ed_addMember_phone, phone);
        click(add, R.id.ll_addMember_girl);
        // The month argument is zero-based: 2 becomes March, as the assertion on the next line
        // shows with the text 1990-3-5.
        pickDate(add, R.id.rl_birthday, 1990, 2, 5);
        assertEquals("1990-3-5", text(add.getWindow().getDecorView(), R.id.tv_birthday));
        type(add, R.id.et_occupation, "教师");
        click(add, R.id.rl_addvip_add);
        waitFor("the success dialog", () -> dialogText(R.id.tv_dialog_title).equals("成功导入会员"));
        JsonObject m = Store.get().members.first(r -> Store.str(r, "phone").equals(phone));
        assertEquals("赵敏", Store.str(m, "name"));
        // Tapping the girl option stores sex as "2"; member() below seeds "1" for its own records.
        assertEquals("2", Store.str(m, "sex"));
        assertEquals("教师", Store.str(m, "career"));
        // The birthday is kept as epoch seconds of local midnight on that day, so the expected
        // value is built with the system zone, as the form uses it.
        assertEquals(LocalDate.of(1990, 3, 5).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), (long) Store.num(m, "birthday"));
        assertEquals(CustomApp.shopId, Store.str(m, "shop_id"));
    }

    @Test
    public void contactsPickedOneByOneAreImportedAsMembers() {
        // Three contacts are offered, but only two are tapped below, so the stored set shows that
        // an untapped contact is not imported.
        contacts("张三", "13911110001", "李四", "13911110002", "王五", "13911110003");
        VipActivity vip = members(newShopHome("导入店"), 0);
        click(vip, R.id.iv_vip_add);
        AddVipActivity add = next(AddVipActivity.class);
        click(add, R.id.tv_addvip_import);
        ImportContactsActivity contacts = next(ImportContactsActivity.class);
        tapRow(contacts, R.id.tv_importContacts_name, "张三", R.id.rl_importContacts_item);
        tapRow(contacts, R.id.tv_importContacts_name, "王五", R.id.rl_importContacts_item);
        click(contacts, R.id.rl_importContacts_compelet);
        waitFor("the import", contacts::isFinishing);
        // answer() is called with the add form and the finished import screen, after which the add
        // form shows a dialog with the imported count, two here.
        answer(add, contacts);
        assertEquals("已成功导入2位客户，稍后您可以在会员列表进行编辑", dialogText(R.id.tv_dialog_mid));
        Set<String> names = new HashSet<>();
        // Only the current shop's members are collected, and name and phone are joined, so a wrong
        // number on a right name also fails the set comparison.
        for (JsonObject m : Store.get().members.where(m -> Store.str(m, "shop_id").equals(CustomApp.shopId))) {
            names.add(Store.str(m, "name") + " " + Store.str(m, "phone"));
        }
        assertEquals(new HashSet<>(Arrays.asList("张三 13911110001", "王五 13911110003")), names);
    }

    @Test
    public void aContactPickedForTheAddFormFillsItsNameAndPhone() {
        contacts("张三", "13911110001", "李四", "13911110002");
        VipActivity vip = members(newShopHome("单个导入店"), 0);
        click(vip, R.id.iv_vip_add);
        AddVipActivity add = next(AddVipActivity.class);
        click(add, R.id.iv_addMember_import);
        ImportSingleActivity single = next(ImportSingleActivity.class);
        type(single, R.id.ed_importSingle_search, "李");
        // The search narrows the list first; the tap lands on the choose button of the row rather
        // than on the row itself.
        tapRow(single, R.id.tv_importSingle_name, "李四", R.id.tv_importSingle_choose);
        answer(add, single);
        // The add form is filled from the picked contact's name and phone; nothing is stored until
        // the add button is tapped.
        assertEquals("李四", text(add.getWindow().getDecorView(), R.id.ed_addMember_name));
        assertEquals("13911110002", text(add.getWindow().getDecorView(), R.id.ed_addMember_phone));
        click(add, R.id.rl_addvip_add);
        waitFor("the success dialog", () -> dialogText(R.id.tv_dialog_title).equals("成功导入会员"));
        assertEquals("李四", Store.str(Store.get().members.first(m -> Store.str(m, "phone").equals("13911110002")
                && Store.str(m, "shop_id").equals(CustomApp.shopId)), "name"));
    }

    @Test
    public void detailsShowTheMembersCardMoneyPointsOnceCardsAndPets() {
        HomeActivity home = demoHome();
        openTile(home, "会员");
        VipActivity vip = next(VipActivity.class);
        tapRow(vip, R.id.tv_itemVip_name, "李娜", R.id.rl_itemVip);
        VipDetailsActivity details = next(VipDetailsActivity.class);
        View root = details.getWindow().getDecorView();
        // The record is found by shop and name so that its balance, points and id can be compared
        // with what the details screen shows.
        JsonObject m = Store.get().members.first(r -> Store.str(r, "shop_id").equals(CustomApp.shopId) && Store.str(r, "name").equals("李娜"));
        waitFor("the member", () -> text(root, R.id.tv_vipdetails_name).equals("李娜"));
        assertEquals("银卡", text(root, R.id.tv_vipdetails_level));
        assertEquals(m.get("balance").getAsString(), text(root, R.id.tv_vipdetails_balance));
        assertEquals(m.get("integral").getAsString(), text(root, R.id.tv_vipdetails_integral));
        // The expected once-card text depends on how many once cards Store holds for this member:
        // "0" when there are none, otherwise the count with a suffix.
        int cards = Store.get().memberOnceCards.where(c -> Store.id(c, "member_id") == Store.id(m, "member_id")).size();
        waitFor("the once cards", () -> text(root, R.id.tv_vipdetails_oncecard).equals(cards == 0 ? "0" : cards + " 张"));
        waitFor("the pet", () -> texts(details, R.id.lv_vipDetails_pets, R.id.tv_vipdetailsPet_name).equals(Arrays.asList("咪咪")));
        assertEquals(Arrays.asList("布偶猫"), texts(details, R.id.lv_vipDetails_pets, R.id.tv_vipdetailsPet_species));
    }

    @Test
    public void anEditedMemberShowsTheChangeAndADeletedOneLeavesTheList() {
        HomeActivity home = newShopHome("编辑会员店");
        // The member is inserted before the list opens, so members(home, 1) can wait for a count
        // of one.
        JsonObject m = member("吴用", 0);
        VipActivity vip = members(home, 1);
        tapRow(vip, R.id.tv_itemVip_name, "吴用", R.id.rl_itemVip);
        VipDetailsActivity details = next(VipDetailsActivity.class);
        waitFor("the member", () -> text(details.getWindow().getDecorView(), R.id.tv_vipdetails_name).equals("吴用"));
        click(details, R.id.iv_vipdetails_more);
        popupClick(R.id.rl_popup_edit);
        EditMemberActivity edit = next(EditMemberActivity.class);
        waitFor("the form", () -> text(edit.getWindow().getDecorView(), R.id.ed_addMember_name).equals("吴用"));
        type(edit, R.id.ed_addMember_name, "吴学究");
        type(edit, R.id.ed_addMember_phone, "13922223333");
        pickDate(edit, R.id.rl_birthday, 1985, 6, 20);
        // leaving with the changes offers to save them first
        click(edit, R.id.rl_editMember_back);
        // Leaving with unsaved edits brings up a confirm dialog instead of closing; tapping its
        // entry button saves and then reopens the details screen.
        assertEquals("您的更改尚未保存，是否保存修改？", dialogText(R.id.tv_dialog_mid));
        dialogClick(R.id.rl_dialog_entry);
        toast("保存成功！");
        VipDetailsActivity changed = next(VipDetailsActivity.class);
        View root = changed.getWindow().getDecorView();
        waitFor("the change", () -> text(root, R.id.tv_vipdetails_name).equals("吴学究"));
        // The details screen pads the month and day to two digits and shows month index 6 as 07,
        // unlike the unpadded date on the add form.
        assertEquals("1985-07-20", text(root, R.id.tv_birthday));
        // m is the same object Store keeps, so after the save its phone field already holds the
        // edited number.
        assertEquals("13922223333", Store.str(m, "phone"));
        click(changed, R.id.iv_vipdetails_more);
        popupClick(R.id.rl_popup_delete);
        // The delete dialog's title carries the edited name, which shows that the details screen
        // was reloaded after the save.
        assertEquals("会员:吴学究", dialogText(R.id.tv_dialog_title));
        dialogClick(R.id.rl_dialog_entry);
        toast("删除成功");
        VipActivity list = next(VipActivity.class);
        waitFor("the list", () -> VipActivity.mVipCount == 0);
        assertEquals(Arrays.asList(), names(list, R.id.lv_vip));
        // The deleted member stays in Store with is_del set to 1; the list and mVipCount leave it
        // out.
        assertEquals(1, Store.num(m, "is_del"), 0);
    }

    @Test
    public void levelsAreAddedRenamedRepricedAndDeletedInOneBatch() {
        HomeActivity home = newShopHome("会员卡店");
        VipCardSetingActivity levels = levels(home);
        click(levels, R.id.iv_footerVipCardSeting_add);
        // Each level field is set through its own input dialog; the footer add button appends an
        // empty row at position 0 first.
        editLevel(levels, 0, R.id.tv_itemVipCardSeting_name, "金卡");
        editLevel(levels, 0, R.id.tv_itemVipCardSeting_rechargeNum, "1000");
        editLevel(levels, 0, R.id.tv_itemVipCardSeting_discount, "9");
        editLevel(levels, 0, R.id.tv_itemVipCardSeting_give, "100");
        click(levels, R.id.iv_footerVipCardSeting_add);
        editLevel(levels, 1, R.id.tv_itemVipCardSeting_name, "银卡");
        editLevel(levels, 1, R.id.tv_itemVipCardSeting_rechargeNum, "500");
        editLevel(levels, 1, R.id.tv_itemVipCardSeting_discount, "9.5");
        click(levels, R.id.rl_vipCardSeting_save);
        waitFor("the save", levels::isFinishing);
        toast("添加成功!");
        // The second level was never given a give amount, so it is stored as 0; one save writes
        // both new levels.
        assertEquals(Arrays.asList("金卡 1000 9 100", "银卡 500 9.5 0"), shopLevels());

        VipCardSetingActivity again = levels(home);
        // Reopening the screen loads the saved levels again, so the edits below work on server
        // rows, not on the rows added before.
        waitFor("the levels", () -> texts(again, R.id.lv_vipCardSeting, R.id.tv_itemVipCardSeting_name).equals(Arrays.asList("金卡", "银卡")));
        editLevel(again, 0, R.id.tv_itemVipCardSeting_name, "白金卡");
        editLevel(again, 1, R.id.tv_itemVipCardSeting_discount, "8.5");
        click(again, R.id.iv_footerVipCardSeting_add);
        editLevel(again, 2, R.id.tv_itemVipCardSeting_name, "铜卡");
        editLevel(again, 2, R.id.tv_itemVipCardSeting_rechargeNum, "200");
        editLevel(again, 2, R.id.tv_itemVipCardSeting_discount, "9.8");
        click(again, R.id.rl_vipCardSeting_save);
        waitFor("the save", again::isFinishing);
        toast("添加成功!");
        // One save renames level 0, reprices level 1's discount and adds a third row; all three
        // show up in Store in that order.
        assertEquals(Arrays.asList("白金卡 1000 9 100", "银卡 500 8.5 0", "铜卡 200 9.8 0"), shopLevels());

        VipCardSetingActivity third = levels(home);
        waitFor("the levels", () -> texts(third, R.id.lv_vipCardSeting, R.id.tv_itemVipCardSeting_name).size() == 3);
        levelRow(third, 1).findViewById(R.id.tv_itemVipCardSeting_delete).performClick();
        // Deleting asks for confirmation with the level's name, and once confirmed the row leaves
        // the screen and Store at once, with no separate save.
        assertEquals("是否删除会员卡类型：银卡(如果该卡类型下已有会员，可能会导致删除失败)", dialogText(R.id.tv_dialog_mid));
        dialogClick(R.id.rl_dialog_entry);
        toast("删除成功!");
        assertEquals(Arrays.asList("白金卡", "铜卡"), texts(third, R.id.lv_vipCardSeting, R.id.tv_itemVipCardSeting_name));
        assertEquals(Arrays.asList("白金卡 1000 9 100", "铜卡 200 9.8 0"), shopLevels());
    }

    @Test
    public void theMemberPickerOfANewToDoReturnsTheChosenMember() {
        HomeActivity home = demoHome();
        click(home, R.id.ll_home_needtodo);
        ToDoNewActivity todos = next(ToDoNewActivity.class);
        click(todos, R.id.iv_todo_add);
        NewToDoActivity todo = next(NewToDoActivity.class);
        click(todo, R.id.ll_confirmOrder_vip);
        ChoosVipActivity picker = next(ChoosVipActivity.class);
        waitFor("the members", () -> names(picker, R.id.lv_newtodo).size() == 5);
        type(picker, R.id.ed_chooseVip_search, "刘");
        waitFor("the search", () -> names(picker, R.id.lv_newtodo).equals(Arrays.asList("刘洋")));
        tapRow(picker, R.id.tv_itemVip_name, "刘洋", R.id.rl_itemVip);
        // The picker sets its result before answer() passes it back, so the level name and
        // discount can be read off the result intent directly.
        Intent chosen = Shadows.shadowOf(picker).getResultIntent();
        assertEquals("钻石卡", chosen.getStringExtra("level_name"));
        assertEquals("8", chosen.getStringExtra("discount"));
        answer(todo, picker);
        // The new to-do form takes the picked member's name and phone from that result.
        assertEquals("刘洋", text(todo.getWindow().getDecorView(), R.id.et_newtodo_name));
        assertEquals("13800000004", text(todo.getWindow().getDecorView(), R.id.et_newtodo_phoe));
    }

    // ---- the rules, branches and error paths the jobs rest on ----

    @Test
    public void theListLoadsTheNextPageAtItsEnd() {
        HomeActivity home = newShopHome("翻页店");
        // Twenty members are made in order, so the last one made heads the list and the first one
        // made ends the second page.
        for (int i = 1; i <= 20; i++) {
            member("会员" + i, 0);
        }
        VipActivity vip = members(home, 20);
        // The first page holds 15 rows; the other 5 come only after a scroll to the end.
        waitFor("the first page", () -> names(vip, R.id.lv_vip).size() == 15);
        assertEquals("会员20", names(vip, R.id.lv_vip).get(0));
        ListView list = (ListView) vip.findViewById(R.id.lv_vip);
        list.setSelection(list.getCount() - 2); // the last member; the footer below it takes no selection
        waitFor("the list laid out at its end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        // The activity itself is the list's scroll listener here, so it is called directly with
        // the idle state, as at the end of a fling.
        vip.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the fling ends at the bottom
        waitFor("the second page", () -> names(vip, R.id.lv_vip).size() == 20);
        // The second page is appended below the first, so the oldest member lands at index 19.
        assertEquals("会员1", names(vip, R.id.lv_vip).get(19));
    }

    @Test
    public void thePickerLoadsTheNextPageAtItsEndAndPutsAwayItsLoadingRow() {
        HomeActivity home = newShopHome("翻页店");
        for (int i = 1; i <= 20; i++) {
            member("会员" + i, 0);
        }
        click(home, R.id.ll_home_needtodo);
        click(next(ToDoNewActivity.class), R.id.iv_todo_add);
        click(next(NewToDoActivity.class), R.id.ll_confirmOrder_vip);
        ChoosVipActivity picker = next(ChoosVipActivity.class);
        waitFor("the first page", () -> names(picker, R.id.lv_newtodo).size() == 15);
        ListView list = (ListView) picker.findViewById(R.id.lv_newtodo);
        list.setSelection(list.getCount() - 2);
        waitFor("the list laid out at its end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        // The picker's scroll listener is not the activity, so it is read from AbsListView's
        // private mOnScrollListener field by reflection.
        AbsListView.OnScrollListener scrolling = ReflectionHelpers.getField(list, "mOnScrollListener");
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // loadmore is the picker's own loading row, also read by reflection; it shows while the
        // next page loads and is hidden once the rows arrive.
        View loading = ReflectionHelpers.getField(picker, "loadmore");
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor("the second page", () -> names(picker, R.id.lv_newtodo).size() == 20);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void eachFilterKeepsOnlyTheMembersItMatches() {
        HomeActivity home = newShopHome("筛选店");
        // One day in seconds, as last_consumption holds epoch seconds from Store.now().
        long day = 86400;
        JsonObject a = member("甲", 100);
        // Born exactly 30 years ago today, so this member matches the today filter and the
        // seven-day one.
        a.addProperty("birthday", LocalDate.now().minusYears(30).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        a.addProperty("career", "教师");
        a.addProperty("last_consumption", Store.now() - 10 * day);
        JsonObject b = member("乙", 800);
        // The birthday falls three days from now, so it matches the seven-day filter but not the
        // today one.
        b.addProperty("birthday", LocalDate.now().minusYears(20).plusDays(3).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        b.addProperty("career", "设计师");
        b.addProperty("last_consumption", Store.now() - 45 * day);
        // Balances of 100, 800, 3000 and 6000 put one member in each stored-value band the test
        // checks: under 200, 200-1000 and over 5000.
        member("丙", 3000);
        member("丁", 6000);
        VipActivity vip = members(home, 4);
        waitFor("the members", () -> names(vip, R.id.lv_vip).equals(Arrays.asList("丁", "丙", "乙", "甲")));
        assertEquals(Arrays.asList("甲"), filter(vip, R.id.rv_birthday, "今日"));
        assertEquals(Arrays.asList("乙", "甲"), filter(vip, R.id.rv_birthday, "七日内"));
        assertEquals(Arrays.asList("乙"), filter(vip, R.id.rv_storedValue, "200-1000"));
        assertEquals(Arrays.asList("丁"), filter(vip, R.id.rv_storedValue, "大于5000"));
        // 10 and 45 days since the last purchase: both fall within two months, only the first
        // within one month.
        assertEquals(Arrays.asList("乙", "甲"), filter(vip, R.id.rv_expenseRecord, "近两个月"));
        assertEquals(Arrays.asList("甲"), filter(vip, R.id.rv_expenseRecord, "近一个月"));
        assertEquals(Arrays.asList("乙"), filter(vip, R.id.rv_occupation, "设计师"));
        // Two choices together keep only members that match both: the seven-day birthdays give
        // both birthday members, and the band under 200 keeps the one with 100.
        assertEquals(Arrays.asList("甲"), filter(vip, R.id.rv_birthday, "七日内", R.id.rv_storedValue, "小于200"));
        click(vip, R.id.iv_vipFilter);
        VipFilterActivity none = next(VipFilterActivity.class);
        click(none, R.id.tv_sure);
        toast("请选择筛选条件！！");
        // Confirming with nothing picked shows a toast and keeps the filter screen open.
        assertFalse(none.isFinishing());
    }

    @Test
    public void theAddFormRefusesAnEmptyOrBadFieldAndTheServerAPhoneInUse() {
        VipActivity vip = members(newShopHome("表单店"), 0);
        click(vip, R.id.iv_vip_add);
        AddVipActivity add = next(AddVipActivity.class);
        // The add button cannot be tapped until both name and phone have held text.
        assertFalse(add.findViewById(R.id.rl_addvip_add).isClickable());
        type(add, R.id.ed_addMember_name, "钱多");
        type(add, R.id.ed_addMember_phone, "13912345678");
        // The name is cleared after the button has become clickable, so the tap below reaches the
        // form's own name check.
        type(add, R.id.ed_addMember_name, "");
        click(add, R.id.rl_addvip_add);
        toast("请输入姓名！");
        type(add, R.id.ed_addMember_name, "钱多");
        type(add, R.id.ed_addMember_phone, "");
        click(add, R.id.rl_addvip_add);
        toast("电话号码格式不正确！");
        // Seven digits fails the same phone format check as an empty phone.
        type(add, R.id.ed_addMember_phone, "1391234");
        // The toasts are reset so that the next check must see the format toast shown again, not
        // the one before.
        ShadowToast.reset();
        click(add, R.id.rl_addvip_add);
        toast("电话号码格式不正确！");
        // A member added after the form opened takes this phone, so only the server can refuse it.
        String taken = member("孙丽", 0).get("phone").getAsString();
        type(add, R.id.ed_addMember_phone, taken);
        click(add, R.id.rl_addvip_add);
        toast("该手机号已是本店会员");
        // None of the refused submissions stored the member.
        assertEquals(0, Store.get().members.where(m -> Store.str(m, "name").equals("钱多")).size());
    }

    @Test
    public void pastFiftyMembersAddingOrImportingOffersThePlusPage() {
        contacts("张三", "13911110001", "李四", "13911110002");
        HomeActivity home = newShopHome("满员店");
        // 49 members leave room for just one more under the 50 limit.
        for (int i = 0; i < 49; i++) {
            member("会员" + i, 0);
        }
        VipActivity vip = members(home, 49);
        click(vip, R.id.iv_vip_add);
        AddVipActivity add = next(AddVipActivity.class);
        click(add, R.id.tv_addvip_import);
        ImportContactsActivity contacts = next(ImportContactsActivity.class);
        click(contacts, R.id.tv_importContacts_import); // all: 49 + 2 > 50
        click(contacts, R.id.rl_importContacts_compelet);
        // The limit dialog shows before any contact is stored; its entry button opens
        // OpenVipActivity.
        assertEquals("会员总数已达50个限制，如需添加更多会员，需开通VIP功能", dialogText(R.id.tv_dialog_mid2));
        dialogClick(R.id.rl_dialog_entry);
        next(OpenVipActivity.class);
        // The 50th member makes the shop full, so the add button itself shows the limit dialog.
        member("会员49", 0);
        VipActivity full = members(home, 50);
        click(full, R.id.iv_vip_add);
        assertEquals("会员总数已达50个限制，如需添加更多会员，需开通VIP功能", dialogText(R.id.tv_dialog_mid2));
        dialogClick(R.id.rl_dialog_entry);
        next(OpenVipActivity.class);
        // Neither refused path stored a member: the shop still holds exactly 50.
        assertEquals(50, Store.get().members.where(m -> Store.str(m, "shop_id").equals(CustomApp.shopId)).size());
    }

    @Test
    public void anEditWithABadPhoneOrAPhoneInUseChangesNothing() {
        HomeActivity home = newShopHome("编辑规则店");
        String taken = member("先来", 0).get("phone").getAsString();
        JsonObject m = member("后到", 0);
        String phone = Store.str(m, "phone");
        VipActivity vip = members(home, 2);
        tapRow(vip, R.id.tv_itemVip_name, "后到", R.id.rl_itemVip);
        VipDetailsActivity details = next(VipDetailsActivity.class);
        waitFor("the member", () -> text(details.getWindow().getDecorView(), R.id.tv_vipdetails_name).equals("后到"));
        click(details, R.id.iv_vipdetails_more);
        popupClick(R.id.rl_popup_edit);
        EditMemberActivity edit = next(EditMemberActivity.class);
        // The edit form is loaded with the current phone before any field is changed.
        waitFor("the form", () -> text(edit.getWindow().getDecorView(), R.id.ed_addMember_phone).equals(phone));
        // Ten digits starting with 2 fails the phone format check on save.
        type(edit, R.id.ed_addMember_phone, "2391234567");
        click(edit, R.id.rl_editMember_save);
        toast("电话号码格式不正确！");
        type(edit, R.id.ed_addMember_phone, taken);
        click(edit, R.id.rl_editMember_save);
        toast("该手机号已是本店会员");
        // The edit screen stays open after both refusals and the record keeps its first phone.
        assertFalse(edit.isFinishing());
        assertEquals(phone, Store.str(m, "phone"));
    }

    @Test
    public void aLevelNeedsANameAPriceAndADiscountInRangeAndAHeldOneStays() {
        HomeActivity home = newShopHome("会员卡规则店");
        VipCardSetingActivity levels = levels(home);
        click(levels, R.id.iv_footerVipCardSeting_add);
        click(levels, R.id.rl_vipCardSeting_save);
        // Saving checks the name first, then the price, then the discount, so each missing field
        // gives its own toast in that order.
        toast("请输入卡名！");
        editLevel(levels, 0, R.id.tv_itemVipCardSeting_name, "金卡");
        click(levels, R.id.rl_vipCardSeting_save);
        toast("请输入充值金额！");
        // Number checks run when the input dialog is confirmed, not on save: 100000 is too big,
        // while 99999 is accepted.
        editLevel(levels, 0, R.id.tv_itemVipCardSeting_rechargeNum, "100000");
        toast("您输入的数字太大！");
        editLevel(levels, 0, R.id.tv_itemVipCardSeting_rechargeNum, "一千");
        toast("请输入正确的数字！");
        editLevel(levels, 0, R.id.tv_itemVipCardSeting_rechargeNum, "99999");
        click(levels, R.id.rl_vipCardSeting_save);
        toast("请输入折扣！");
        ShadowToast.reset();
        // A discount above 10 is refused; 10 itself is accepted below.
        editLevel(levels, 0, R.id.tv_itemVipCardSeting_discount, "10.5");
        toast("请输入正确的数字！");
        editLevel(levels, 0, R.id.tv_itemVipCardSeting_discount, "10");
        click(levels, R.id.rl_vipCardSeting_save);
        waitFor("the save", levels::isFinishing);
        assertEquals(Arrays.asList("金卡 99999 10 0"), shopLevels());

        JsonObject held = Store.get().levels.first(l -> Store.str(l, "shop_id").equals(CustomApp.shopId));
        // Giving a member this level_id makes the level held, so its delete is refused below.
        member("持卡人", 0).addProperty("level_id", Store.id(held, "level_id"));
        VipCardSetingActivity again = levels(home);
        levelRow(again, 0).findViewById(R.id.tv_itemVipCardSeting_delete).performClick();
        dialogClick(R.id.rl_dialog_entry);
        // The refusal comes back from the server, so the test waits for the toast; the row and the
        // Store record both stay.
        waitFor("the refusal", () -> ShadowToast.showedToast("此会员卡拥有商品，不能删除！"));
        assertEquals(Arrays.asList("金卡"), texts(again, R.id.lv_vipCardSeting, R.id.tv_itemVipCardSeting_name));
        assertEquals(Arrays.asList("金卡 99999 10 0"), shopLevels());
    }

    @Test
    public void theDemoShopsMembersAreViewOnly() {
        HomeActivity home = demoHome();
        openTile(home, "会员");
        VipActivity vip = next(VipActivity.class);
        tapRow(vip, R.id.tv_itemVip_name, "王芳", R.id.rl_itemVip);
        VipDetailsActivity details = next(VipDetailsActivity.class);
        click(details, R.id.iv_vipdetails_more);
        // The demo shop refuses the more menu with a toast, and no popup window is shown.
        toast("该店铺仅供查看数据！！");
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        click(vip, R.id.iv_vip_add);
        AddVipActivity add = next(AddVipActivity.class);
        type(add, R.id.ed_addMember_name, "演示");
        type(add, R.id.ed_addMember_phone, newPhone());
        // The toasts are reset so that the same refusal text must show again for the add button.
        ShadowToast.reset();
        click(add, R.id.rl_addvip_add);
        toast("该店铺仅供查看数据！！");
        // The refused add stored nothing.
        assertEquals(null, Store.get().members.first(m -> Store.str(m, "name").equals("演示")));
    }

    // ---- helpers ----

    /** Opens the member list from Home and waits until it has loaded the shop's count of members. */
    private static VipActivity members(HomeActivity home, int count) {
        // openTile runs from Home each time, so a later call after records have changed opens a
        // freshly loaded list.
        openTile(home, "会员");
        VipActivity vip = next(VipActivity.class);
        // mVipCount is static, so the wait ends once the newly opened list has set it to the
        // shop's count.
        waitFor("the member count", () -> VipActivity.mVipCount == count);
        return vip;
    }

    /** A member the current shop already holds (written straight into the stand-in's store). */
    private static JsonObject member(String name, double balance) {
        long now = Store.now();
        JsonObject m = new JsonObject();
        // shop_id is stored as a number parsed from CustomApp.shopId, while the tests compare it
        // as a string through Store.str.
        m.addProperty("shop_id", Integer.parseInt(CustomApp.shopId));
        // Every text field starts empty so that the record has each key; sex is then set to "1"
        // below.
        for (String key : new String[]{"sex", "career", "addr", "skin", "like", "mark", "health"}) {
            m.addProperty(key, "");
        }
        m.addProperty("name", name);
        // Each member takes its phone from newPhone(), and tests read it back to use as a phone
        // that is already taken.
        m.addProperty("phone", newPhone());
        m.addProperty("sex", "1");
        m.addProperty("birthday", 0);
        m.addProperty("balance", balance);
        m.addProperty("spending", 0);
        m.addProperty("integral", 0);
        m.addProperty("level_id", 0);
        m.addProperty("is_del", 0);
        // created and updated share one timestamp from Store.now().
        m.addProperty("created", now);
        m.addProperty("updated", now);
        m.addProperty("last_consumption", 0);
        // The object that insert returns is handed back, and tests change it or read it later to
        // see what the screens wrote.
        return Store.get().members.insert(m);
    }

    /** The member names a list shows, top to bottom. */
    private static List<String> names(Activity activity, int listId) {
        // The name view of a member row is shared by the member list and the picker, so both are
        // read through this one id.
        return texts(activity, listId, R.id.tv_itemVip_name);
    }

    /** The texts of the view with textId in the rows of a list (headers and footers left out). */
    private static List<String> texts(Activity activity, int listId, int textId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // The adapter count includes headers and footers, so the loop skips both; with no adapter
        // yet the condition is false at once and the list comes back empty.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // getView is called without a view to reuse, so each row is built fresh from the
            // adapter and rows off screen are read as well.
            texts.add(text(list.getAdapter().getView(i, null, list), textId));
        }
        return texts;
    }

    /** Taps the row (or the part of it with rowId) that shows this text. */
    private static void tapRow(Activity activity, int textId, String text, int rowId) {
        View root = activity.getWindow().getDecorView();
        // The row may load late, so the text is waited for before the tree is searched again.
        waitFor("the row " + text, () -> find(root, textId, text) != null);
        View row = find(root, textId, text);
        // findViewById also checks the view itself, so the climb stops at the text view's first
        // ancestor, or the view itself, that holds rowId.
        while (row.findViewById(rowId) == null) {
            row = (View) row.getParent();
        }
        // performClick returns true only when a click listener is set, so the assertion fails if
        // the wrong view was reached.
        assertTrue(row.findViewById(rowId).performClick());
        Host.idle();
    }

    /** The phone's contacts: name, number, name, number... (served by a contacts provider stand-in). */
    private static void contacts(String... namesAndNumbers) {
        // The columns are the contact id, display name, number and photo id read from the contacts
        // provider.
        MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Photo.PHOTO_ID});
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            // Pairs become rows with ids 1, 2, 3 and so on: for i = 4, the row id is 4 / 2 + 1 =
            // 3; every photo id is 0.
            rows.addRow(new Object[]{i / 2 + 1, namesAndNumbers[i], namesAndNumbers[i + 1], 0});
        }
        // The provider is registered under the contacts authority, so a query on any Uri there
        // gets the same rows, whatever its projection or selection.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                // The one cursor is shared by every query, so it is moved back before its first
                // row each time to let a later query read all rows again.
                rows.moveToPosition(-1);
                return rows;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** Opens the filter screen, picks a label in each given grid, confirms, and returns the (non-empty) list then shown. */
    private static List<String> filter(VipActivity vip, Object... gridsAndLabels) {
        click(vip, R.id.iv_vipFilter);
        VipFilterActivity filter = next(VipFilterActivity.class);
        for (int i = 0; i < gridsAndLabels.length; i += 2) {
            // Arguments come in pairs of a grid id and a label; with several pairs each pick is
            // made on the one filter screen before confirming.
            pick(filter, (Integer) gridsAndLabels[i], (String) gridsAndLabels[i + 1]);
        }
        click(filter, R.id.tv_sure);
        // The filter screen closes only once its choices are accepted, which an empty selection
        // does not do.
        assertTrue(filter.isFinishing());
        // The list is cleared until the filtered answer comes back, so the wait ends on the first
        // rows; a filter that matched nothing would not end it.
        waitFor("the filtered list", () -> !names(vip, R.id.lv_vip).isEmpty()); // cleared until the answer
        return names(vip, R.id.lv_vip);
    }

    /** Taps the row of a filter grid that shows this label. */
    private static void pick(Activity activity, int gridId, String label) {
        RecyclerView grid = (RecyclerView) activity.findViewById(gridId);
        // The grid's labels may arrive after the screen opens, so the label is waited for.
        waitFor("the choice " + label, () -> find(grid, R.id.tv_txt, label) != null);
        View row = find(grid, R.id.tv_txt, label);
        // The climb ends at the grid's direct child, the item view, which takes the tap.
        while (row.getParent() != grid) {
            row = (View) row.getParent();
        }
        assertTrue(row.performClick());
        Host.idle();
    }

    /** Opens a date picker with a tap on the given view, picks the day and confirms it. */
    private static void pickDate(AppCompatActivity activity, int openerId, int year, int month, int day) {
        click(activity, openerId);
        // The dialog is looked up by its fragment tag after the tap opens it; month is zero-based,
        // as the tests show.
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("datepicker");
        picker.onDayOfMonthSelected(year, month, day);
        // The done button confirms the day set on the dialog just above.
        assertTrue(picker.getDialog().findViewById(R.id.done).performClick());
        Host.idle();
    }

    /** Taps a view in the popup window shown last. */
    private static void popupClick(int id) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup must still be showing, so a tap on a popup that has already closed fails here.
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(id).performClick());
        Host.idle();
    }

    /** Taps a view in the dialog shown last. */
    private static void dialogClick(int id) {
        // Only the dialog shown last is searched, so the caller must tap right after the dialog it
        // means has opened.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
        Host.idle();
    }

    /** Home, the settings tile, then the member card settings. */
    private static VipCardSetingActivity levels(HomeActivity home) {
        openTile(home, "设置");
        SetingActivity settings = next(SetingActivity.class);
        click(settings, R.id.rl_seting_setvipcard);
        VipCardSetingActivity levels = next(VipCardSetingActivity.class);
        // The adapter is set once the levels have loaded, so callers get a screen with its list
        // ready; for a new shop it holds no rows.
        ListView list = (ListView) levels.findViewById(R.id.lv_vipCardSeting);
        waitFor("the levels", () -> list.getAdapter() != null);
        return levels;
    }

    /** The laid-out row of the level list at this position. */
    private static View levelRow(Activity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.lv_vipCardSeting);
        // Child index equals position only while the list sits at its top, and the name check
        // keeps the footer row from counting as a level row.
        waitFor("the level row " + row, () -> list.getChildCount() > row
                && list.getChildAt(row).findViewById(R.id.tv_itemVipCardSeting_name) != null);
        return list.getChildAt(row);
    }

    /** Taps a field of a level row and enters the text in the dialog it opens. */
    private static void editLevel(Activity activity, int row, int fieldId, String input) {
        // Each field opens an input dialog when tapped; the latest dialog is then taken as that
        // one.
        assertTrue(levelRow(activity, row).findViewById(fieldId).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_input_dialog)).setText(input);
        // Confirming the dialog runs the field's checks, which is why the caller looks for a toast
        // right after this call.
        assertTrue(dialog.findViewById(R.id.rl_entry_dialog).performClick());
        Host.idle();
    }

    /** "name price discount give_price" of each level the server holds for the current shop. */
    private static List<String> shopLevels() {
        List<String> levels = new ArrayList<>();
        // Only the current shop's levels are read, in the order Store returns them, which the
        // tests compare as an ordered list.
        for (JsonObject level : Store.get().levels.where(l -> Store.str(l, "shop_id").equals(CustomApp.shopId))) {
            levels.add(Store.str(level, "name") + " " + Store.str(level, "price") + " " + Store.str(level, "discount")
                    + " " + Store.str(level, "give_price"));
        }
        return levels;
    }
}
