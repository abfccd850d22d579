/*
 * Loads the bundled documentation text from the app's docs assets folder and translates between
 * three ways of naming a page: its asset filename, a navigation menu item id, and a "Section /
 * Title" label. getDocumentation builds a filename-to-text map on first use through fresh. fresh
 * lists the folder and passes each opened asset to readStream, and the same cached map is returned
 * until fresh or setDocumentation replaces it. The map's keys are bare filenames such as
 * routing.md, the form both filename methods return and headline accepts, so a menu id or label
 * can be turned into a key and its text fetched from the map. Each of the three lookup methods
 * returns null for an input it has no case for.
 */
package com.pritatro.laravel53documentation;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Holds one Context and a lazily built cache; an instance reads no assets until getDocumentation
 * or fresh is called.
 */
public class Documentation {

    /**
     * Source of the AssetManager used by fresh; it is assigned only in the constructor.
     */
    private Context mContext;
    /**
     * Cache of filename to full file text; null until the first getDocumentation or fresh call,
     * and null again only if setDocumentation is given null.
     */
    private HashMap<String, String> mDocumentationHashMap;

    /**
     * Stores the context only; no assets are read here, so construction cannot fail on I/O.
     */
    public Documentation(Context context) {
        this.mContext = context;
    }

    /**
     * The null check means assets are read at most once per cache. Later calls return the same map
     * object, so any change a caller makes to it is seen by every later caller. If fresh hit an
     * IOException, the map is empty or partial rather than null, so this method will not retry the
     * load.
     */
    public HashMap<String, String> getDocumentation() {
        if (mDocumentationHashMap == null) {
            fresh();
        }
        return mDocumentationHashMap;
    }

    /**
     * Stores the given map reference as-is, so later changes the caller makes to that map show
     * through getDocumentation; passing null makes the next getDocumentation reload from the
     * assets.
     */
    public void setDocumentation(HashMap<String, String> documentatonHashMap) {
        mDocumentationHashMap = documentatonHashMap;
    }

    /**
     * Rebuilds the cache from scratch. The new map is assigned before the try block, so if listing
     * or reading fails, the cache keeps whatever entries were added before the failure and the
     * exception is only printed. getDocumentation calls this only while the cache is null, so an
     * explicit call is needed to reread the assets once a cache exists.
     */
    public void fresh() {
        mDocumentationHashMap = new HashMap<>();
        String[] listDocumentation = null;
        try {
            // list returns names relative to docs, such as routing.md, and these become the map
            // keys; the folder prefix is added back only to open each file.
            listDocumentation = mContext.getAssets().list("docs");
            for (String filename : listDocumentation) {
                // The opened stream goes straight to readStream, which closes it through its
                // reader after a complete read.
                InputStream inputStream = mContext.getAssets().open("docs/" + filename);
                String sDocumentation = readStream(inputStream);
                // Keys keep the .md extension, so the strings returned by the filename methods
                // match them exactly.
                mDocumentationHashMap.put(filename, sDocumentation);
            }
        } catch (IOException e) {
            // An IOException from list or open ends the loop, so files after the failing one are
            // not loaded.
            e.printStackTrace();
        }
    }

    /**
     * Maps an asset filename to its "Section / Title" label by exact, case-sensitive match. Any
     * other name, including one with a folder prefix such as docs/routing.md, returns null, and a
     * null argument throws NullPointerException because a switch on a String dereferences it. For
     * every case here, passing the returned label to filename(String) gives back the same
     * filename: routing.md gives The HTTP Layer / Routing, which gives routing.md.
     */
    public String headline(String filename) {
        switch (filename) {
            case "releases.md":
                return "Prologue / Release Notes";
            case "upgrade.md":
                return "Prologue / Upgrade Guide";
            case "contributions.md":
                return "Prologue / Contribution Guide";
            case "apis.md":
                return "Prologue / API Documentation";
            case "installation.md":
                return "Getting Started / Installation";
            case "configuration.md":
                return "Getting Started / Configuration";
            case "structure.md":
                return "Getting Started / Directory Structure";
            case "errors.md":
                return "Getting Started / Errors & Logging";
            case "homestead.md":
                return "Dev Environments / Homestead";
            case "valet.md":
                return "Dev Environments / Valet";
            case "container.md":
                return "Core Concepts / Service Container";
            case "providers.md":
                return "Core Concepts / Service Providers";
            case "facades.md":
                return "Core Concepts / Facades";
            case "contracts.md":
                return "Core Concepts / Contracts";
            case "routing.md":
                return "The HTTP Layer / Routing";
            case "middleware.md":
                return "The HTTP Layer / Middleware";
            case "csrf.md":
                return "The HTTP Layer / CSRF Protection";
            case "controllers.md":
                return "The HTTP Layer / Controllers";
            case "requests.md":
                return "The HTTP Layer / Requests";
            case "responses.md":
                return "The HTTP Layer / Responses";
            case "session.md":
                return "The HTTP Layer / Session";
            case "validation.md":
                return "The HTTP Layer / Validation";
            case "views.md":
                return "Views & Templates / Views";
            case "blade.md":
                return "Views & Templates / Blade Templates";
            case "localization.md":
                return "Views & Templates / Localization";
            case "frontend.md":
                return "JavaScript & CSS / Getting Started";
            case "elixir.md":
                return "JavaScript & CSS / Compiling Assets";
            case "authentication.md":
                return "Security / Authentication";
            case "authorization.md":
                return "Security / Authorization";
            case "passwords.md":
                return "Security / Password Reset";
            case "encryption.md":
                return "Security / Encryption";
            case "hashing.md":
                return "Security / Hashing";
            case "broadcasting.md":
                return "General Topics / Broadcasting";
            case "cache.md":
                return "General Topics / Cache";
            case "events.md":
                return "General Topics / Events";
            case "filesystem.md":
                return "General Topics / File Storage";
            case "mail.md":
                return "General Topics / Mail";
            case "notifications.md":
                return "General Topics / Notifications";
            case "queues.md":
                return "General Topics / Queues";
            case "database.md":
                return "Database / Getting Started";
            case "queries.md":
                return "Database / Query Builder";
            case "pagination.md":
                return "Database / Pagination";
            case "migrations.md":
                return "Database / Migrations";
            case "seeding.md":
                return "Database / Seeding";
            case "redis.md":
                return "Database / Redis";
            case "eloquent.md":
                return "Eloquent ORM / Getting Started";
            case "eloquent-relationships.md":
                return "Eloquent ORM / Relationships";
            case "eloquent-collections.md":
                return "Eloquent ORM / Collections";
            case "eloquent-mutators.md":
                return "Eloquent ORM / Mutators";
            case "eloquent-serialization.md":
                return "Eloquent ORM / Serialization";
            case "artisan.md":
                return "Artisan Console / Commands";
            case "scheduling.md":
                return "Artisan Console / Task Scheduling";
            case "testing.md":
                return "Testing / Getting Started";
            case "application-testing.md":
                return "Testing / Application Testing";
            case "database-testing.md":
                return "Testing / Database";
            case "mocking.md":
                return "Testing / Mocking";
            case "billing.md":
                return "Official Packages / Cashier";
            case "envoy.md":
                return "Official Packages / Envoy";
            case "passport.md":
                return "Official Packages / Passport";
            case "scout.md":
                return "Official Packages / Scout";
            case "collections.md":
                return "Appendix / Collections";
            case "helpers.md":
                return "Appendix / Helpers";
            case "packages.md":
                return "Appendix / Packages";
            // Reached by any name without a case above, including socialite.md, which
            // filename(Integer) can return.
            default:
                return null;
        }
    }

    /**
     * Maps a navigation menu item id from R.id to its asset filename. The Integer is unboxed for
     * the switch, so null throws NullPointerException, and any id without a case returns null.
     * Case labels must be compile-time constants, so each id here has to be a constant field. The
     * mapping is many-to-one: two different ids both return passport.md.
     */
    public String filename(Integer id) {
        switch (id) {
            case R.id.nav_prologue_release_notes:
                return "releases.md";
            case R.id.nav_prologue_upgrade_guide:
                return "upgrade.md";
            case R.id.nav_prologue_contribution_guide:
                return "contributions.md";
            case R.id.nav_prologue_api_documentation:
                return "apis.md";
            case R.id.nav_getting_started_installation:
                return "installation.md";
            case R.id.nav_getting_started_configuration:
                return "configuration.md";
            case R.id.nav_getting_started_directory_structure:
                return "structure.md";
            case R.id.nav_getting_started_errors_logging:
                return "errors.md";
            case R.id.nav_dev_environments_homestead:
                return "homestead.md";
            case R.id.nav_dev_environments_valet:
                return "valet.md";
            case R.id.nav_core_concepts_service_container:
                return "container.md";
            case R.id.nav_core_concepts_service_providers:
                return "providers.md";
            case R.id.nav_core_concepts_facades:
                return "facades.md";
            case R.id.nav_core_concepts_contracts:
                return "contracts.md";
            case R.id.nav_the_http_layer_routing:
                return "routing.md";
            case R.id.nav_the_http_layer_middleware:
                return "middleware.md";
            case R.id.nav_the_http_layer_csrf_protection:
                return "csrf.md";
            case R.id.nav_the_http_layer_controllers:
                return "controllers.md";
            case R.id.nav_the_http_layer_requests:
                return "requests.md";
            case R.id.nav_the_http_layer_responses:
                return "responses.md";
            case R.id.nav_the_http_layer_session:
                return "session.md";
            case R.id.nav_the_http_layer_validation:
                return "validation.md";
            case R.id.nav_views_templates_views:
                return "views.md";
            case R.id.nav_views_templates_blade_templates:
                return "blade.md";
            case R.id.nav_views_templates_localization:
                return "localization.md";
            case R.id.nav_javascript_css_getting_started:
                return "frontend.md";
            case R.id.nav_javascript_css_compiling_assets:
                return "elixir.md";
            case R.id.nav_security_authentication:
                return "authentication.md";
            case R.id.nav_security_authorization:
                return "authorization.md";
            case R.id.nav_security_password_reset:
                return "passwords.md";
            // Shares passport.md with the Official Packages / Passport item, so headline of this
            // result gives the Passport label, not a Security one.
            case R.id.nav_security_api_authentication:
                return "passport.md";
            case R.id.nav_security_encryption:
                return "encryption.md";
            case R.id.nav_security_hashing:
                return "hashing.md";
            case R.id.nav_general_topics_broadcasting:
                return "broadcasting.md";
            case R.id.nav_general_topics_cache:
                return "cache.md";
            case R.id.nav_general_topics_events:
                return "events.md";
            case R.id.nav_general_topics_file_storage:
                return "filesystem.md";
            case R.id.nav_general_topics_mail:
                return "mail.md";
            case R.id.nav_general_topics_notifications:
                return "notifications.md";
            case R.id.nav_general_topics_queues:
                return "queues.md";
            case R.id.nav_database_getting_started:
                return "database.md";
            case R.id.nav_database_query_builder:
                return "queries.md";
            case R.id.nav_database_pagination:
                return "pagination.md";
            case R.id.nav_database_migrations:
                return "migrations.md";
            case R.id.nav_database_seeding:
                return "seeding.md";
            case R.id.nav_database_redis:
                return "redis.md";
            case R.id.nav_eloquent_orm_getting_started:
                return "eloquent.md";
            case R.id.nav_eloquent_orm_relationships:
                return "eloquent-relationships.md";
            case R.id.nav_eloquent_orm_collections:
                return "eloquent-collections.md";
            case R.id.nav_eloquent_orm_mutators:
                return "eloquent-mutators.md";
            case R.id.nav_eloquent_orm_serialization:
                return "eloquent-serialization.md";
            case R.id.nav_artisan_console_commands:
                return "artisan.md";
            case R.id.nav_artisan_console_task_scheduling:
                return "scheduling.md";
            case R.id.nav_testing_getting_started:
                return "testing.md";
            case R.id.nav_testing_application_testing:
                return "application-testing.md";
            case R.id.nav_testing_database:
                return "database-testing.md";
            case R.id.nav_testing_mocking:
                return "mocking.md";
            case R.id.nav_official_packages_cashier:
                return "billing.md";
            case R.id.nav_official_packages_envoy:
                return "envoy.md";
            case R.id.nav_official_packages_passport:
                return "passport.md";
            case R.id.nav_official_packages_scout:
                return "scout.md";
            // socialite.md has no case in headline or in filename(String), so headline on this
            // result returns null; its text still comes from the map if such an asset was listed.
            case R.id.nav_official_packages_socialite:
                return "socialite.md";
            case R.id.nav_appendix_collections:
                return "collections.md";
            case R.id.nav_appendix_helpers:
                return "helpers.md";
            case R.id.nav_appendix_packages:
                return "packages.md";
            default:
                // Reached for any id not listed above.
                return null;
        }
    }

    /**
     * Inverse of headline: it matches the exact label text, including the spaced slash and the
     * ampersands, and returns the filename. A null label throws NullPointerException and an
     * unknown one returns null. It also accepts one label that headline never produces.
     */
    public String filename(String name) {
        switch (name) {
            case "Prologue / Release Notes":
                return "releases.md";
            case "Prologue / Upgrade Guide":
                return "upgrade.md";
            case "Prologue / Contribution Guide":
                return "contributions.md";
            case "Prologue / API Documentation":
                return "apis.md";
            case "Getting Started / Installation":
                return "installation.md";
            case "Getting Started / Configuration":
                return "configuration.md";
            case "Getting Started / Directory Structure":
                return "structure.md";
            case "Getting Started / Errors & Logging":
                return "errors.md";
            case "Dev Environments / Homestead":
                return "homestead.md";
            case "Dev Environments / Valet":
                return "valet.md";
            case "Core Concepts / Service Container":
                return "container.md";
            case "Core Concepts / Service Providers":
                return "providers.md";
            case "Core Concepts / Facades":
                return "facades.md";
            case "Core Concepts / Contracts":
                return "contracts.md";
            case "The HTTP Layer / Routing":
                return "routing.md";
            case "The HTTP Layer / Middleware":
                return "middleware.md";
            case "The HTTP Layer / CSRF Protection":
                return "csrf.md";
            case "The HTTP Layer / Controllers":
                return "controllers.md";
            case "The HTTP Layer / Requests":
                return "requests.md";
            case "The HTTP Layer / Responses":
                return "responses.md";
            case "The HTTP Layer / Session":
                return "session.md";
            case "The HTTP Layer / Validation":
                return "validation.md";
            case "Views & Templates / Views":
                return "views.md";
            case "Views & Templates / Blade Templates":
                return "blade.md";
            case "Views & Templates / Localization":
                return "localization.md";
            case "JavaScript & CSS / Getting Started":
                return "frontend.md";
            case "JavaScript & CSS / Compiling Assets":
                return "elixir.md";
            case "Security / Authentication":
                return "authentication.md";
            case "Security / Authorization":
                return "authorization.md";
            case "Security / Password Reset":
                return "passwords.md";
            // This label has no headline counterpart: headline of passport.md gives Official
            // Packages / Passport, so this label does not survive a round trip through headline.
            case "Security / API Authentication":
                return "passport.md";
            case "Security / Encryption":
                return "encryption.md";
            case "Security / Hashing":
                return "hashing.md";
            case "General Topics / Broadcasting":
                return "broadcasting.md";
            case "General Topics / Cache":
                return "cache.md";
            case "General Topics / Events":
                return "events.md";
            case "General Topics / File Storage":
                return "filesystem.md";
            case "General Topics / Mail":
                return "mail.md";
            case "General Topics / Notifications":
                return "notifications.md";
            case "General Topics / Queues":
                return "queues.md";
            case "Database / Getting Started":
                return "database.md";
            case "Database / Query Builder":
                return "queries.md";
            case "Database / Pagination":
                return "pagination.md";
            case "Database / Migrations":
                return "migrations.md";
            case "Database / Seeding":
                return "seeding.md";
            case "Database / Redis":
                return "redis.md";
            case "Eloquent ORM / Getting Started":
                return "eloquent.md";
            case "Eloquent ORM / Relationships":
                return "eloquent-relationships.md";
            case "Eloquent ORM / Collections":
                return "eloquent-collections.md";
            case "Eloquent ORM / Mutators":
                return "eloquent-mutators.md";
            case "Eloquent ORM / Serialization":
                return "eloquent-serialization.md";
            case "Artisan Console / Commands":
                return "artisan.md";
            case "Artisan Console / Task Scheduling":
                return "scheduling.md";
            case "Testing / Getting Started":
                return "testing.md";
            case "Testing / Application Testing":
                return "application-testing.md";
            case "Testing / Database":
                return "database-testing.md";
            case "Testing / Mocking":
                return "mocking.md";
            case "Official Packages / Cashier":
                return "billing.md";
            case "Official Packages / Envoy":
                return "envoy.md";
            case "Official Packages / Passport":
                return "passport.md";
            case "Official Packages / Scout":
                return "scout.md";
            case "Appendix / Collections":
                return "collections.md";
            case "Appendix / Helpers":
                return "helpers.md";
            case "Appendix / Packages":
                return "packages.md";
            default:
                return null;
        }
    }

    /**
     * Reads the whole stream as UTF-8 text, line by line. readLine strips each terminator, whether
     * \n, \r or \r\n, and the loop appends \n instead, so line endings become \n and a non-empty
     * result always ends with \n. For example, the bytes a\r\nb yield "a\nb\n". An empty stream
     * gives an empty string. On an IOException, the text read so far is returned.
     */
    public String readStream(InputStream inputStream) {
        StringBuilder builder = new StringBuilder();
        try {
            // The charset is given by name; an UnsupportedEncodingException is an IOException, so
            // it falls to the same catch and the result is empty. BufferedReader supplies
            // readLine.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                // The newline is appended after every line, including the last, even when the
                // source had no trailing terminator.
                builder.append(line + "\n");
            }
            // Closing the reader also closes the wrapped InputStreamReader and the stream passed
            // in, so after a complete read the caller has nothing left to close.
            reader.close();
        } catch (IOException e) {
            // The error is printed, not rethrown, so a caller cannot tell a truncated read from a
            // complete one.
            e.printStackTrace();
        }
        return builder.toString();
    }

}
