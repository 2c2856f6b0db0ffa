/*
 * Intercepts methods of an organization-directory fragment, a contact-card activity and a QR-code
 * activity, gating them by the signed-in user's department and by a viewed contact's rank. The
 * department check reads the last user's full department name from MapSDK. When that name does not
 * begin with the fixed prefix, the fragment's spreading and data loading are skipped, and its
 * title list shows one empty department instead. Contact visibility comes from the shared result
 * check, which replaces the card's and QR screen's boolean checks and also hides email and mobile
 * on the card. One instance, created during class initialization, serves all advice.
 */
package com.solrorix.dc.aop;

import android.text.TextUtils;
import android.view.View;

import com.branoro.activity.VCardActivity;
import com.branoro.fragment.NewOrganizationFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class OrganizationAspect {

    /**
     * Holds whatever static initialization threw, so aspectOf can report it as the cause.
     */
    private static Throwable ajc$initFailureCause;
    public static OrganizationAspect ajc$perSingletonInstance = null;

    static {
        try {
            OrganizationAspect.ajc$postClinit();
        } catch (Throwable e) {
            OrganizationAspect.ajc$initFailureCause = e;
        }
    }

    public static boolean ajc$inlineAccessMethod$com_solrorix_dc_aop_OrganizationAspect$com_solrorix_dc_aop_OrganizationAspect$result(OrganizationAspect aspect,
            OrganizationUser user) {
        return aspect.result(user);
    }

    private static void ajc$postClinit()
    {
        OrganizationAspect.ajc$perSingletonInstance = new OrganizationAspect();
    }

    /**
     * Returns the singleton built in the static block; if creation failed, the field stays null
     * and a NoAspectBoundException carrying the stored cause is thrown.
     */
    public static OrganizationAspect aspectOf()
    {
        if (OrganizationAspect.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.solrorix.dc.aop.OrganizationAspect", OrganizationAspect.ajc$initFailureCause);
        }
        return OrganizationAspect.ajc$perSingletonInstance;
    }

    public static boolean hasAspect()
    {
        return OrganizationAspect.ajc$perSingletonInstance != null;
    }

    @Around("execution(* com.branoro.fragment.NewOrganizationFragment.spreadDept(..))")
    public void spreadDept(final ProceedingJoinPoint joinPoint) {
        final String fullDeptName = MapSDK.getLastUser().getFullDeptName();
        if (!TextUtils.isEmpty(fullDeptName) && fullDeptName.startsWith("示例控股_示例集团_")) {
            try {
                joinPoint.proceed();
            }
            catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Around("execution(* com.branoro.fragment.NewOrganizationFragment.initData(..))")
    public void initBoeDeptData(final ProceedingJoinPoint joinPoint) {
        final String fullDeptName = MapSDK.getLastUser().getFullDeptName();
        if (!TextUtils.isEmpty(fullDeptName) && fullDeptName.startsWith("示例控股_示例集团_")) {
            try {
                joinPoint.proceed();
            }
            catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        else {
            // Outside the prefix, the original initData never runs; the title adapter instead gets
            // a one-element list holding a fresh OrganizationDepart.
            final NewOrganizationFragment newOrganizationFragment = (NewOrganizationFragment)joinPoint.getTarget();
            final List<OrganizationNode> list = new ArrayList<OrganizationNode>();
            final OrganizationNode organizationNode = new OrganizationDepart();
            list.add(organizationNode);
            newOrganizationFragment.mTitleAdapter.setData(list);
            newOrganizationFragment.mTitleAdapter.notifyDataSetChanged();
        }
    }

    @After("execution(* com.branoro.activity.VCardActivity.updateViews(..))")
    public void updateViews(final JoinPoint joinPoint) {
        // Assumes the first argument is an OrganizationUser; a null user counts as shown, so
        // nothing is hidden.
        final OrganizationUser organizationUser = (OrganizationUser)joinPoint.getArgs()[0];
        final VCardActivity vCardActivity = (VCardActivity)joinPoint.getTarget();
        final boolean result = this.result(organizationUser);
        if (!result) {
            // The email and mobile views are removed from layout after the original updateViews
            // has finished.
            vCardActivity.viewEmail.setVisibility(View.GONE);
            vCardActivity.viewMobile.setVisibility(View.GONE);
        }
    }

    @Around("execution(* com.branoro.activity.VCardActivity.isShow(..))")
    public boolean isShow(final ProceedingJoinPoint joinPoint) {
        final OrganizationUser organizationUser = (OrganizationUser)joinPoint.getArgs()[0];
        return this.result(organizationUser);
    }

    @Around("execution(* com.branoro.activity.MyQrCodeActivity.rank(..))")
    public boolean rank(final ProceedingJoinPoint joinPoint) {
        final OrganizationUser organizationUser = (OrganizationUser)joinPoint.getArgs()[0];
        return this.result(organizationUser);
    }

    // Contact details are hidden for ranks above 18, and for rank 18 outside the group headquarters.
    private boolean result(final OrganizationUser organizationUser) {
        boolean shown = true;
        if (organizationUser == null) {
            return shown;
        }
        final String rank = organizationUser.getRank();
        // Empty or non-numeric ranks leave the contact shown. For example, "18.0" with department
        // "Sales" gives false, while 18 with an empty department gives true.
        if (!TextUtils.isEmpty(rank) && this.isNumeric(rank)) {
            final double rankNum = Double.parseDouble(rank);
            final String departmentname = organizationUser.getDepartmentname();
            shown = (rankNum <= 18 && (18 != rankNum || TextUtils.isEmpty(departmentname) || departmentname.contains("集团总部")));
        }
        return shown;
    }

    public boolean isNumeric(final String input) {
        // Accepts an optional minus sign and digits with an optional fractional part, so "-3" and
        // "12.5" match but "1e2" and ".5" do not; the pattern is compiled again on each call.
        final Pattern pattern = Pattern.compile("^-?\\d+(\\.\\d+)?$");
        final Matcher isNum = pattern.matcher(input);
        return isNum.matches();
    }
}
