/*
 * Configures the Tapestry IoC registry for the application: it binds service interfaces to
 * implementations, builds the mail sender from stored settings, and wraps matching services in
 * Hibernate commit advice. It also supplies symbol and captcha defaults, adds a request timing
 * filter, decorates the request exception handler and schedules recurring attendance jobs at
 * startup. Tapestry finds and calls these methods by naming convention and annotation, not through
 * calls from application code. Services bound in bind() are what the builder, advisor, decorator
 * and startup methods receive as parameters, so AppConfigService, AttendanceService and
 * QuartzService must stay bound for those methods to resolve.
 */
package mo.com.widebox.jchr.services;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.AppConfig;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyPlace;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.Division;
import mo.com.widebox.jchr.entities.Grading;
import mo.com.widebox.jchr.entities.LeaveType;
import mo.com.widebox.jchr.entities.MoveReason;
import mo.com.widebox.jchr.entities.NonTaxableType;
import mo.com.widebox.jchr.entities.Position;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.User;
import mo.com.widebox.jchr.services.loggers.ApiLogger;
import mo.com.widebox.jchr.services.loggers.AppLogger;
import mo.com.widebox.jchr.services.loggers.MailLogger;
import mo.com.widebox.jchr.services.reports.AnnualPolicyTemplatePrinter;
import mo.com.widebox.jchr.services.reports.ICBCHKDPrinter;
import mo.com.widebox.jchr.services.reports.ICBCPrinter;
import mo.com.widebox.jchr.services.reports.PaySlipPrinter;
import mo.com.widebox.jchr.services.reports.Printer_A1;
import mo.com.widebox.jchr.services.reports.Printer_A10;
import mo.com.widebox.jchr.services.reports.Printer_A11;
import mo.com.widebox.jchr.services.reports.Printer_A12;
import mo.com.widebox.jchr.services.reports.Printer_A13;
import mo.com.widebox.jchr.services.reports.Printer_A2;
import mo.com.widebox.jchr.services.reports.Printer_A3;
import mo.com.widebox.jchr.services.reports.Printer_A4;
import mo.com.widebox.jchr.services.reports.Printer_A5;
import mo.com.widebox.jchr.services.reports.Printer_A6;
import mo.com.widebox.jchr.services.reports.Printer_A7;
import mo.com.widebox.jchr.services.reports.Printer_A8;
import mo.com.widebox.jchr.services.reports.Printer_A9;
import mo.com.widebox.jchr.services.reports.Printer_B1;
import mo.com.widebox.jchr.services.reports.Printer_B2;
import mo.com.widebox.jchr.services.reports.Printer_B3;
import mo.com.widebox.jchr.services.reports.Printer_B4;
import mo.com.widebox.jchr.services.reports.Printer_B4_2;
import mo.com.widebox.jchr.services.reports.Printer_B5;
import mo.com.widebox.jchr.services.reports.Printer_B6;
import mo.com.widebox.jchr.services.reports.Printer_B7;
import mo.com.widebox.jchr.services.reports.Printer_C1;
import mo.com.widebox.jchr.services.reports.Printer_C2;
import mo.com.widebox.jchr.services.reports.Printer_C3;
import mo.com.widebox.jchr.services.reports.Printer_C4;
import mo.com.widebox.jchr.services.reports.Printer_C5;
import mo.com.widebox.jchr.services.reports.Printer_C6;
import mo.com.widebox.jchr.services.reports.RosterTemplatePrinter;
import mo.com.widebox.jchr.services.reports.SalaryTemplatePrinter;
import mo.com.widebox.jchr.services.reports.TFBPrinter;
import mo.com.widebox.jchr.services.translators.DateTimeTranslator;
import mo.com.widebox.jchr.services.translators.TimeOnlyTranslator;
import mo.com.widebox.jchr.services.web.SessionAttributeSupport;
import mo.com.widebox.jchr.services.web.WorldTimeApiSupport;

import one.widebox.foggyland.notification.MailSender;
import one.widebox.foggyland.notification.MailSenderImpl;
import one.widebox.foggyland.notification.SmtpClient;
import one.widebox.foggyland.notification.SmtpClientImpl;
import one.widebox.foggyland.notification.loggers.MailSenderLogger;
import one.widebox.foggyland.notification.loggers.MailSenderLoggerImpl;
import one.widebox.foggyland.tapestry5.DateTranslator;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.TimeSupport;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelService;
import one.widebox.foggyland.tapestry5.services.oss.OssService;
import one.widebox.foggyland.tapestry5.services.report.ReportPrinter;
import one.widebox.smartime.api.services.KeyValidator;
import one.widebox.smartime.api.services.SmartimeApiService;
import one.widebox.smartime.api.services.SmartimeClientApiExecutor;
import one.widebox.smartime.api.services.SmartimeWeixinApiExecutor;
import one.widebox.smartime.api.services.StaffValidator;
import one.widebox.smartime.api.services.scanpoint.DeviceAliveService;
import one.widebox.smartime.api.services.scanpoint.DeviceValidator;
import one.widebox.smartime.api.services.scanpoint.ScanpointApiExecutor;
import one.widebox.smartime.api.services.scanpoint.ScanpointApiService;
import one.widebox.privonor.tapestry5.services.BinarySupport;
import one.widebox.privonor.tapestry5.services.ResourceSupport;
import one.widebox.privonor.tapestry5.services.StandardGsonSupport;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.FieldTranslator;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.Translator;
import org.apache.tapestry5.hibernate.HibernateTransactionAdvisor;
import org.apache.tapestry5.internal.services.RequestPageCache;
import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.MethodAdviceReceiver;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.ioc.ServiceBinder;
import org.apache.tapestry5.ioc.annotations.Contribute;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.Local;
import org.apache.tapestry5.ioc.annotations.Match;
import org.apache.tapestry5.ioc.annotations.Startup;
import org.apache.tapestry5.ioc.services.ApplicationDefaults;
import org.apache.tapestry5.ioc.services.ParallelExecutor;
import org.apache.tapestry5.ioc.services.SymbolProvider;
import org.apache.tapestry5.ioc.services.cron.CronSchedule;
import org.apache.tapestry5.ioc.services.cron.PeriodicExecutor;
import org.apache.tapestry5.services.ComponentClassResolver;
import org.apache.tapestry5.services.ComponentSource;
import org.apache.tapestry5.services.PageRenderLinkSource;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestExceptionHandler;
import org.apache.tapestry5.services.RequestFilter;
import org.apache.tapestry5.services.RequestHandler;
import org.apache.tapestry5.services.Response;
import org.slf4j.Logger;

/**
 * This module is automatically included as part of the Tapestry IoC Registry, it's a good place to
 * configure and extend Tapestry, or to place your own service definitions.
 */
public class AppModule {
    public static void bind(ServiceBinder binder) {
        binder.bind(AlertService.class);
        binder.bind(AnnualPolicyService.class);
        binder.bind(AnnualProfessionalTaxService.class);
        binder.bind(AppConfigService.class);
        binder.bind(AppService.class);
        binder.bind(SpecialShiftService.class);
        binder.bind(AttendanceService.class);
        binder.bind(AutoCompleteService.class);
        binder.bind(ClientDeviceTokenService.class);
        binder.bind(CompanyService.class);
        binder.bind(HolidayService.class);
        binder.bind(ImeiBlacklistService.class);
        binder.bind(IpBlacklistService.class);
        binder.bind(JchrGsonService.class);
        binder.bind(JsApiService.class);
        binder.bind(LeaveService.class);
        binder.bind(PasswordService.class);
        binder.bind(PhotoService.class);
        binder.bind(PunchCardService.class);
        binder.bind(PunchClientDeviceService.class);
        binder.bind(QuartzService.class);
        binder.bind(RevisionService.class);
        binder.bind(RosterService.class);
        binder.bind(SalaryService.class);
        binder.bind(SelectModelService.class);
        binder.bind(StaffClientSessionService.class);
        binder.bind(StaffService.class);
        binder.bind(UserService.class);

        // The logger IDs end in "Logger", so adviseTransactions also gives these services commit
        // advice.
        binder.bind(ApiLogger.class);
        binder.bind(AppLogger.class);
        binder.bind(MailLogger.class);
        // This is the one binding in the method that names its implementation class explicitly,
        // rather than relying on the Impl naming convention.
        binder.bind(MailSenderLogger.class, MailSenderLoggerImpl.class);

        binder.bind(SessionAttributeSupport.class);
        binder.bind(WorldTimeApiSupport.class);

        // Both bindings share the FieldTranslator interface, and two services with the same
        // default ID would clash, so withId gives each a distinct ID. Code that needs one of them
        // has to ask for it by that ID.
        binder.bind(FieldTranslator.class, DateTimeTranslator.class).withId("dateTimeTranslator");
        binder.bind(FieldTranslator.class, TimeOnlyTranslator.class).withId("timeOnlyTranslator");

        // All of these share the ReportPrinter interface, so every one needs a unique withId.
        // Injection points must select a printer by ID, for example "printer_B4_2", since asking
        // only by type would be ambiguous. A new printer needs both a binding here and an ID that
        // no other binding uses.
        binder.bind(ReportPrinter.class, PaySlipPrinter.class).withId("paySlipPrinter");
        binder.bind(ReportPrinter.class, Printer_A1.class).withId("printer_A1");
        binder.bind(ReportPrinter.class, Printer_A2.class).withId("printer_A2");
        binder.bind(ReportPrinter.class, Printer_A3.class).withId("printer_A3");
        binder.bind(ReportPrinter.class, Printer_A4.class).withId("printer_A4");
        binder.bind(ReportPrinter.class, Printer_A5.class).withId("printer_A5");
        binder.bind(ReportPrinter.class, Printer_A6.class).withId("printer_A6");
        binder.bind(ReportPrinter.class, Printer_A7.class).withId("printer_A7");
        binder.bind(ReportPrinter.class, Printer_A8.class).withId("printer_A8");
        binder.bind(ReportPrinter.class, Printer_A9.class).withId("printer_A9");
        binder.bind(ReportPrinter.class, Printer_A10.class).withId("printer_A10");
        binder.bind(ReportPrinter.class, Printer_A11.class).withId("printer_A11");
        binder.bind(ReportPrinter.class, Printer_A12.class).withId("printer_A12");
        binder.bind(ReportPrinter.class, Printer_A13.class).withId("printer_A13");

        binder.bind(ReportPrinter.class, Printer_B1.class).withId("printer_B1");
        binder.bind(ReportPrinter.class, Printer_B2.class).withId("printer_B2");
        binder.bind(ReportPrinter.class, Printer_B3.class).withId("printer_B3");
        binder.bind(ReportPrinter.class, Printer_B4.class).withId("printer_B4");
        binder.bind(ReportPrinter.class, Printer_B4_2.class).withId("printer_B4_2");
        binder.bind(ReportPrinter.class, Printer_B5.class).withId("printer_B5");
        binder.bind(ReportPrinter.class, Printer_B6.class).withId("printer_B6");
        binder.bind(ReportPrinter.class, Printer_B7.class).withId("printer_B7");

        binder.bind(ReportPrinter.class, Printer_C1.class).withId("printer_C1");
        binder.bind(ReportPrinter.class, Printer_C2.class).withId("printer_C2");
        binder.bind(ReportPrinter.class, Printer_C3.class).withId("printer_C3");
        binder.bind(ReportPrinter.class, Printer_C4.class).withId("printer_C4");
        binder.bind(ReportPrinter.class, Printer_C5.class).withId("printer_C5");
        binder.bind(ReportPrinter.class, Printer_C6.class).withId("printer_C6");

        binder.bind(ReportPrinter.class, AnnualPolicyTemplatePrinter.class).withId("annualPolicyTemplatePrinter");
        binder.bind(ReportPrinter.class, RosterTemplatePrinter.class).withId("rosterTemplatePrinter");
        binder.bind(ReportPrinter.class, SalaryTemplatePrinter.class).withId("salaryTemplatePrinter");
        binder.bind(ReportPrinter.class, TFBPrinter.class).withId("TFBPrinter");
        binder.bind(ReportPrinter.class, ICBCPrinter.class).withId("ICBCPrinter");
        binder.bind(ReportPrinter.class, ICBCHKDPrinter.class).withId("ICBCHKDPrinter");

        // These scanpoint and smartime API services come from an external library but are still
        // bound through the same Impl convention.
        binder.bind(ScanpointApiExecutor.class);
        binder.bind(ScanpointApiService.class);
        binder.bind(DeviceAliveService.class);
        binder.bind(DeviceValidator.class);
        binder.bind(KeyValidator.class);

        binder.bind(SmartimeApiService.class);
        binder.bind(SmartimeClientApiExecutor.class);
        binder.bind(SmartimeWeixinApiExecutor.class);

        binder.bind(StaffValidator.class);

        binder.bind(BinarySupport.class);
        binder.bind(ResourceSupport.class);
        binder.bind(StandardGsonSupport.class);
        binder.bind(WebSupport.class);
        binder.bind(TimeSupport.class);
        binder.bind(OssService.class);
        binder.bind(ExcelService.class);
        // The ID "Dao" matches the "*Dao" pattern, because the wildcard also matches an empty
        // prefix, so Dao methods receive commit advice as well.
        binder.bind(Dao.class);
    }

    /**
     * This builder runs once, when the registry first realizes the MailSender service. The SMTP
     * settings are therefore read a single time, and changes saved to AppConfig afterwards reach
     * the sender only after the registry is rebuilt.
     */
    public static MailSender buildMailSender(@Inject ParallelExecutor executor,
                                             @Inject AppConfigService appConfigService,
                                             @Inject MailSenderLogger logger) {
        // findAppConfig() is dereferenced right away, so this builder relies on an AppConfig row
        // already existing when mail is first used.
        AppConfig c = appConfigService.findAppConfig();
        // Boolean.TRUE.equals turns a null mailDebug setting into false instead of throwing on
        // unboxing.
        boolean mailDebug = Boolean.TRUE.equals(c.getMailDebug());
        SmtpClient smtpClient = new SmtpClientImpl(c.getMailHost(),
                                        c.getMailPort(),
                                        c.getMailFromEmail(),
                                        c.getMailFromName(),
                                        c.getMailUsername(),
                                        c.getMailPassword(),
                                        mailDebug);
        // The ParallelExecutor is handed to the sender, which lets it dispatch work off the
        // calling thread. The logger records the outcome of each send.
        return new MailSenderImpl(executor, smtpClient, logger);
    }

    /**
     * Tapestry applies this advice to every service whose ID ends in Dao, Service, Sender or
     * Logger. A service renamed outside these suffixes would silently lose its transaction
     * commits.
     */
    @Match({"*Dao", "*Service", "*Sender", "*Logger"})
    public static void adviseTransactions(HibernateTransactionAdvisor advisor,
                                          MethodAdviceReceiver receiver) {
        // The commit advice only affects methods annotated with @CommitAfter. Those methods commit
        // the Hibernate transaction when they return normally and roll it back when they throw.
        advisor.addTransactionCommitAdvice(receiver);
    }

    /**
     * override is used rather than add because these symbols already have factory defaults, and
     * adding a duplicate key would fail at registry startup.
     */
    public static void contributeFactoryDefaults(MappedConfiguration<String, Object> configuration) {
        configuration.override("tapestry.application-version", "1.0");
        configuration.override("tapestry.compress-whitespace", false);
        // With production mode off, Tapestry runs in development mode, which shows its detailed
        // exception report page and reloads changed classes.
        configuration.override("tapestry.production-mode", false);
    }

    /**
     * Application defaults take precedence over factory defaults, so these values win over the
     * library's own settings unless a system property or other higher-priority provider sets the
     * same symbol.
     */
    public static void contributeApplicationDefaults(MappedConfiguration<String, Object> configuration) {
        configuration.add("privonor.oss.root-folder", "C:/opt/oss/jchr/");
        configuration.add("privonor.oss.bucket-format", "yyyy/MM/dd");
        configuration.add("tapestry.supported-locales", "en_US,zh_TW");
        configuration.add("tapestry.hibernate.early-startup", "true");
        configuration.add("tapestry.hmac-passphrase", "CHANGE_ME_HMAC_PASSPHRASE");
        configuration.add("tapestry.enable-pageloading-mask", "false");
        configuration.add("tapestry.components.gridpager_page_range", "3");
        // This symbol is application-specific, and the WorldTimeApiSupport service bound above is
        // the likely consumer of the UTC time URL.
        configuration.add("jchr.world-time-url", "http://worldtimeapi.org/api/timezone/Etc/UTC");
    }

    /**
     * The captcha is limited to the ten digits and four characters wide, so each challenge is a
     * four-digit number drawn in a 100 by 36 pixel image.
     */
    public static void contributeKaptchaProducer(MappedConfiguration<String, String> configuration) {
        configuration.add("kaptcha.textproducer.char.string", "1234567890");
        configuration.add("kaptcha.textproducer.char.length", "4");
        configuration.add("kaptcha.textproducer.char.space", "5");
        configuration.add("kaptcha.textproducer.font.names", "Arial");
        configuration.add("kaptcha.textproducer.font.size", "30");
        // The colour is given as red, green and blue components.
        configuration.add("kaptcha.textproducer.font.color", "12,156,76");
        // NoNoise disables the noise lines, so the image carries only the distorted digits.
        configuration.add("kaptcha.noise.impl", "com.google.code.kaptcha.impl.NoNoise");
        configuration.add("kaptcha.image.width", "100");
        configuration.add("kaptcha.image.height", "36");
        configuration.add("kaptcha.border", "no");
    }

    @Contribute(SymbolProvider.class)
    @ApplicationDefaults
    public static void setupEnvironment(MappedConfiguration<String, Object> configuration) {
        // Selecting jQuery as the JavaScript infrastructure changes which client-side modules
        // Tapestry loads for its components.
        configuration.add("tapestry.javascript-infrastructure-provider", "jquery");
        configuration.add("tapestry.bootstrap-root", "context:mybootstrap");
        configuration.add("tapestry.app-catalog", "classpath:mo/com/widebox/jchr/app.properties");

        // This stops Tapestry from writing its generator meta tag into rendered pages.
        configuration.add("tapestry.omit-generator-meta", true);

        configuration.add("tapestry.enable-minification", false);

    }

    /**
     * This is an instance method, so Tapestry instantiates the module class to call it. The
     * service ID "TimingFilter" is derived from the method name after "build".
     */
    public RequestFilter buildTimingFilter(final Logger log) {
        return new RequestFilter() {
            @Override
            public boolean service(Request request, Response response, RequestHandler handler)
                    throws IOException {
                // Wall-clock milliseconds are enough here because the result is only logged, never
                // used for decisions.
                long startTime = System.currentTimeMillis();

                try {
                    // The responsibility of a filter is to invoke the corresponding method
                    // in the handler. When you chain multiple filters together, each filter
                    // received a handler that is a bridge to the next filter.
                    return handler.service(request, response);
                } finally {
                    // The elapsed time is computed in finally, so a request that throws is still
                    // timed before the exception propagates.
                    long elapsed = System.currentTimeMillis() - startTime;
                    // Logging at trace level means nothing appears unless trace is enabled for
                    // this logger, which keeps the filter silent in normal runs.
                    log.trace("Request time: {} ms", elapsed);
                }
            }
        };
    }

    /*
     * If you have multiple classes implement the same interface, use a
     * declaration like this to identify which one you want to inject into the
     * configuration
     */
    @Contribute(RequestHandler.class)
    public void addTimingFilter(OrderedConfiguration<RequestFilter> configuration,
                                @Local RequestFilter filter) {
        // Each contribution to an ordered configuration has a name, When necessary, you may
        // set constraints to precisely control the invocation order of the contributed filter
        // within the pipeline.

        configuration.add("Timing", filter);
    }

    /**
     * Each entry maps an entity class to a data type name. When Tapestry builds a bean model, a
     * property of that class gets the named data type, and display or edit blocks registered under
     * the same name render it.
     */
    public static void contributeDefaultDataTypeAnalyzer(MappedConfiguration<Class<?>, String> configuration) {
        configuration.add(Company.class, "company");
        configuration.add(CompanyPlace.class, "companyPlace");
        configuration.add(Division.class, "division");
        configuration.add(Department.class, "department");
        configuration.add(Staff.class, "staff");
        configuration.add(User.class, "user");
        configuration.add(Position.class, "position");
        configuration.add(Grading.class, "grading");
        configuration.add(Role.class, "role");
        configuration.add(RosterType.class, "rosterType");
        configuration.add(LeaveType.class, "leaveType");
        configuration.add(MoveReason.class, "moveReason");

        // Property classes missing from this map fall back to Tapestry's own analysis.
        configuration.add(NonTaxableType.class, "nonTaxableType");

    }

    /**
     * The decorator wraps the existing handler: it intercepts three message patterns and redirect
     * exceptions, and hands everything else to the delegate. The checks run in order and the first
     * match returns, so a message matching more than one pattern takes the earliest branch.
     */
    public static RequestExceptionHandler decorateRequestExceptionHandler(final Object delegate,
                                                                          final ComponentSource componentSource,
                                                                          final Response response,
                                                                          final RequestPageCache requestPageCache,
                                                                          final PageRenderLinkSource linkSource,
                                                                          final ComponentClassResolver resolver) {
        return new RequestExceptionHandler() {
            @Override
            public void handleRequestException(Throwable exception) throws IOException {
                // Every branch below tests message against null first, because getMessage() may
                // return null.
                String message = exception.getMessage();
                if (message != null &&
                        message.contains("Forms require that the request method be POST " +
                                "and that the t:formdata query parameter have values")) {
                    // A form post without POST or the t:formdata parameters is answered with a
                    // redirect back to the active page, instead of an error page.
                    Link link = componentSource.getActivePage().getComponentResources().createEventLink("");
                    // Every colon in the redirect URI is removed before sending, so a URI
                    // containing "a:b" is sent as "ab".
                    String uri = link.toRedirectURI().replaceAll(":", "");
                    response.sendRedirect(uri);
                    return;
                }

                // A request for a page whose root class is abstract is reported as a 404. Both
                // substrings must be present, so a message with only one of them falls through.
                if (message != null && message.contains("Exception assembling root component of page")
                        && message.contains("is abstract and can not be instantiated.")) {
                    response.sendError(404, "Page not found");
                    return;
                }

                // A failed coercion of a non-numeric string, such as a text value where a number
                // is expected in the URL, becomes a 400 instead of an exception page.
                if (message != null && message.contains("Coercion of")
                        && message.contains("failed: For input string:")) {
                    response.sendError(400, "Bad Request");
                    return;
                }

                // Walk the cause chain looking for a RedirectException
                Throwable cause = exception;
                // The counter bounds the walk, so a cause chain that loops back on itself cannot
                // spin forever. Depths 0 through 1001 are examined, because the final step leaves
                // cause set to the throwable at depth 1001, which the instanceof check below still
                // tests.
                int MAX_CHAIN = 1000;
                for (int i = 0; cause != null && !(cause instanceof RedirectException) && i <= MAX_CHAIN;
                     i++, cause = cause.getCause()) ;

                // The RedirectException may be nested at any depth under wrapping exceptions,
                // which is why the chain is searched rather than only the top exception tested.
                if (cause instanceof RedirectException) {
                    RedirectException redirect = (RedirectException) cause;
                    Link pageLink = redirect.getPageLink();
                    // Without a ready-made link, the page name is first taken from the exception
                    // message. A page class, when present, overrides it after being resolved to
                    // its logical page name.
                    if (pageLink == null) {
                        String pageName = redirect.getMessage();
                        Class<?> pageClass = redirect.getPageClass();
                        if (pageClass != null) {
                            pageName = resolver.resolvePageClassNameToPageName(pageClass.getName());
                        }
                        pageLink = linkSource.createPageRenderLink(pageName);
                    }
                    // If no link could be produced, control falls through to the delegate handler.
                    if (pageLink != null) {
                        String redirectURI = pageLink.toRedirectURI();
                        response.sendRedirect(redirectURI);
                        return;
                    }
                }

                ((RequestExceptionHandler) delegate).handleRequestException(exception);

            }
        };
    }

    /**
     * Date fields in forms use this translator by default, unless a component names another
     * translator such as one of the two bound by ID above.
     */
    public static void contributeTranslatorSource(MappedConfiguration<Class<?>, Translator<?>> configuration) {
        configuration.add(Date.class, new DateTranslator());
    }

    @Startup
    public static void scheduleJobs(final PeriodicExecutor executor,
                                    final AttendanceService attendanceService,
                                    final QuartzService quartzService) {

        // The schedule uses the second, minute, hour, day, month and weekday fields. "0 10 * * *
        // ?" therefore fires at second 0 of minute 10 of every hour, for example 08:10:00 and
        // 09:10:00.
        executor.addJob(new CronSchedule("0 10 * * * ?"), "check time",
                new Runnable() {
                    @Override
                    public void run() {
                        quartzService.checkTime();

                    }
                }
        );

        // This fires daily at 02:05:15 and maintains attendance with the flag false. The midday
        // job below passes true, so each company is processed twice a day with different flag
        // values.
        executor.addJob(new CronSchedule("15 5 2 * * ?"), "maintain job 1",
                new Runnable() {
                    @Override
                    public void run() {
                        // An empty list means the job does nothing. An exception from one company
                        // leaves the loop, so companies after it in that run are not processed
                        // until the next scheduled time.
                        List<Long> companyIds = attendanceService.listCompanyIdsForNormal();
                        for (Long companyId : companyIds) {
                            attendanceService.maintainAttendance(false, companyId);
                        }

                    }
                }
        );

        // This fires daily at 04:05:15, after the 02:05:15 job, and removes punch attachments that
        // the attendance service judges outdated.
        executor.addJob(new CronSchedule("15 5 4 * * ?"), "maintain job 3",
                new Runnable() {
                    @Override
                    public void run() {
                        attendanceService.deleteOutdatedPunchAttachment();

                    }
                }
        );


        // This fires daily at 12:05:15. Although labelled job 2, it runs last of the three daily
        // jobs.
        executor.addJob(new CronSchedule("15 5 12 * * ?"), "maintain job 2",
                new Runnable() {
                    @Override
                    public void run() {
                        List<Long> companyIds = attendanceService.listCompanyIdsForNormal();
                        for (Long companyId : companyIds) {
                            // It walks the same company list as the 02:05:15 job, but passes true
                            // as the first argument.
                            attendanceService.maintainAttendance(true, companyId);
                        }

                    }
                }
        );


    }


}
