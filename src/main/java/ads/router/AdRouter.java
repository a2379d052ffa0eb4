/*
 * Routes router messages to one of six cache handlers by the pair (category, action): (0,1)
 * session, (0,2) profile, (3,2) event, (1,2) button, (1,3) file, (2,3) token. A handler is created
 * only when its feature flag is on, and profile, event and button all take their source from the
 * SDK's shared source. dispatchSend stores outgoing messages, deliver passes responses to the
 * handler matching the first response, fetchCached returns the first non-empty cached list in a
 * fixed handler order, and hasCached asks whether any handler can serve a response id at its
 * source's current id. Unmatched pairs and disabled features are silently ignored.
 */
package ads.router;

import handlers.ButtonHandler;
import handlers.EventHandler;
import handlers.FileHandler;
import handlers.ProfileHandler;
import handlers.SessionHandler;
import handlers.TokenHandler;

import config.Features;
import config.Stats;

import cache.CacheSource;

import logging.Counters;

import messages.RouterMessage;

import java.util.List;
import java.util.Queue;

import sdk.SdkContext;

public class AdRouter implements RouterApi {
    /**
     * Handed to every handler at construction, so handlers and router share the same queue.
     */
    public Queue<String> queue;
    public AdConfig config;

    public CacheSource sessionSource;
    public SessionHandler sessionHandler;

    public CacheSource profileSource;
    public ProfileHandler profileHandler;

    public CacheSource eventSource;
    public EventHandler eventHandler;

    public CacheSource buttonSource;
    public ButtonHandler buttonHandler;

    public CacheSource fileSource;
    public FileHandler fileHandler;

    public CacheSource tokenSource;
    public TokenHandler tokenHandler;

    /**
     * Handlers whose flag is off stay null; every method checks the flag again before using one,
     * so a flag must not turn on after construction.
     */
    public AdRouter(Queue<String> queue) {
        this.queue = queue;

        config = SdkContext.getInstance().getConfig();

        if (Features.sessionEnabled()) {
            sessionSource = SdkContext.getInstance().getSessionSource();
            sessionHandler = new SessionHandler(sessionSource, queue);
        }

        if (Features.profileEnabled()) {
            // Profile, event and button handlers all get their source from getSharedSource.
            profileSource = SdkContext.getInstance().getSharedSource();
            profileHandler = new ProfileHandler(profileSource, queue);
        }

        if (Features.eventEnabled()) {
            eventSource = SdkContext.getInstance().getSharedSource();
            eventHandler = new EventHandler(eventSource, queue);
        }

        if (Features.buttonEnabled()) {
            buttonSource = SdkContext.getInstance().getSharedSource();
            buttonHandler = new ButtonHandler(buttonSource, queue);
        }

        if (Features.fileEnabled()) {
            fileSource = SdkContext.getInstance().getFileSource();
            fileHandler = new FileHandler(fileSource, queue);
        }

        if (Features.tokenEnabled()) {
            tokenSource = SdkContext.getInstance().getTokenSource();
            tokenHandler = new TokenHandler(tokenSource, queue);
        }
    }

    @Override
    public void dispatchSend(RouterMessage msg, int requestID) {
        try {
            byte category = msg.getCategory();
            byte action = msg.getAction();

            // Example: category 1, action 3 with the file feature on goes to fileHandler.store;
            // with it off the pair matches nothing and the message is dropped.
            if (category == 0 && action == 1 && Features.sessionEnabled()) {
                sessionHandler.store(msg);
            } else if (category == 0 && action == 2 && Features.profileEnabled()) {
                profileHandler.store(msg);
            } else if (category == 3 && action == 2 && Features.eventEnabled()) {
                eventHandler.store(msg);
            } else if (category == 1 && action == 2 && Features.buttonEnabled()) {
                buttonHandler.store(msg);
            } else if (category == 1 && action == 3 && Features.fileEnabled()) {
                fileHandler.store(msg);
            } else if (category == 2 && action == 3 && Features.tokenEnabled()) {
                tokenHandler.store(msg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deliver(int requestID, List<RouterMessage> responses) {
        if (responses == null || responses.size() == 0) return;

        // The whole list goes to one handler chosen by its first message, so all responses in a
        // list are expected to share one category and action.
        RouterMessage msg = responses.get(0);
        if (msg == null) return;

        byte action = msg.getAction();
        byte category = msg.getCategory();

        // Unlike dispatchSend, nothing here catches handler exceptions; they reach the caller.
        if (category == 0 && action == 1 && Features.sessionEnabled()) {
            sessionHandler.deliver(requestID, responses);
        } else if (category == 0 && action == 2 && Features.profileEnabled()) {
            profileHandler.deliver(requestID, responses);
        } else if (category == 3 && action == 2 && Features.eventEnabled()) {
            eventHandler.deliver(requestID, responses);
        } else if (category == 1 && action == 2 && Features.buttonEnabled()) {
            buttonHandler.deliver(requestID, responses);
        } else if (category == 1 && action == 3 && Features.fileEnabled()) {
            fileHandler.deliver(requestID, responses);
        } else if (category == 2 && action == 3 && Features.tokenEnabled()) {
            tokenHandler.deliver(requestID, responses);
        }
    }

    @Override
    public List<RouterMessage> fetchCached(int responseID, int version) {
        // Handlers are tried session, profile, event, button, file, token, and the first non-empty
        // list wins, so a response id two handlers can serve comes from the earlier one.
        if (Features.sessionEnabled() && sessionHandler.canFetch(responseID, version)) {
            List<RouterMessage> result = sessionHandler.fetch(responseID, version);
            if (result != null && result.size() != 0) {
                // Session, profile, button and file hits each add one to their cache-hit counter;
                // event and token hits return without counting.
                Counters.addToCounter(Stats.CACHE.sessionCacheHit(), 1);
                return result;
            }
        }

        if (Features.profileEnabled() && profileHandler.canFetch(responseID, version)) {
            List<RouterMessage> result = profileHandler.fetch(responseID, version);
            if (result != null && result.size() != 0) {
                Counters.addToCounter(Stats.CACHE.profileCacheHit(), 1);
                return result;
            }
        }

        if (Features.eventEnabled() && eventHandler.canFetch(responseID, version)) {
            List<RouterMessage> result = eventHandler.fetch(responseID, version);
            if (result != null && result.size() != 0) {
                return result;
            }
        }

        if (Features.buttonEnabled() && buttonHandler.canFetch(responseID, version)) {
            List<RouterMessage> result = buttonHandler.fetch(responseID, version);
            if (result != null && result.size() != 0) {
                Counters.addToCounter(Stats.CACHE.buttonCacheHit(), 1);
                return result;
            }
        }

        if (Features.fileEnabled() && fileHandler.canFetch(responseID, version)) {
            List<RouterMessage> result = fileHandler.fetch(responseID, version);
            if (result != null && result.size() != 0) {
                Counters.addToCounter(Stats.CACHE.fileCacheHit(), 1);
                return result;
            }
        }

        if (Features.tokenEnabled() && tokenHandler.canFetch(responseID, version)) {
            List<RouterMessage> result = tokenHandler.fetch(responseID, version);
            if (result != null && result.size() != 0) {
                return result;
            }
        }

        // null, not an empty list, means no enabled handler had a non-empty cached answer.
        return null;
    }

    @Override
    public boolean hasCached(int responseID, boolean checkVersion) {
        // Each branch also checks handler and source for null and passes the source's current id
        // as the version, so the first handler able to serve that version answers true.
        if (Features.sessionEnabled()
                && sessionHandler != null
                && sessionSource != null
                && sessionHandler.canFetch(responseID, sessionSource.getId())) {
            return true;
        }

        if (Features.profileEnabled()
                && profileHandler != null
                && profileSource != null
                && profileHandler.canFetch(responseID, profileSource.getId())) {
            return true;
        }

        if (Features.eventEnabled()
                && eventHandler != null
                && eventSource != null
                && eventHandler.canFetch(responseID, eventSource.getId())) {
            return true;
        }

        if (Features.buttonEnabled()
                && buttonHandler != null
                && buttonSource != null
                && buttonHandler.canFetch(responseID, buttonSource.getId())) {
            return true;
        }

        if (Features.fileEnabled()
                && fileHandler != null
                && fileSource != null
                && fileHandler.canFetch(responseID, fileSource.getId())) {
            return true;
        }

        if (Features.tokenEnabled()
                && tokenHandler != null
                && tokenSource != null
                && tokenHandler.canFetch(responseID, tokenSource.getId())) {
            return true;
        }

        // Reached when no enabled handler can serve the id, or all handlers are off.
        return false;
    }
}
