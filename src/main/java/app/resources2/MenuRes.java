package app.resources2;

/**
 * Maps the menus the code names to their ids in the generated resource table (app.R).
 */
public abstract class MenuRes {
    public static final int course_dashboard = app.R.menu.course_dashboard;
    public static final int examsDashboardMenu = app.R.menu.examsDashboardMenu;
    public static final int memberDashboard = app.R.menu.memberDashboard;
    public static final int menu_course_steps = app.R.menu.menu_course_steps;
    public static final int menu_export = app.R.menu.menu_export;
    public static final int notificationsMenu = app.R.menu.notificationsMenu;
    public static final int offlineCourseCard = app.R.menu.offlineCourseCard;
    public static final int syraLorMenu = app.R.menu.syraLorMenu;
    public static final int website_view = app.R.menu.website_view;
}
