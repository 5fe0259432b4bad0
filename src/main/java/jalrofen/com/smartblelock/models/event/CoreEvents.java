/*
 * Event payload classes whose public fields are set once by their constructors. Two carry a long
 * profileId, two carry a single string, and three are empty markers. None holds a type code, so a
 * receiver tells events apart only by their class.
 */
package jalrofen.com.smartblelock.models.event;

public class CoreEvents{

    public static class SignInSuccessEvent {

        public SignInSuccessEvent(long profileId) {
            this.profileId = profileId;
        }

        public long profileId;
    }

    public static class SignUpSuccessEvent {

        public SignUpSuccessEvent(long profileId) {
            this.profileId = profileId;
        }

        public long profileId;
    }

    public static class FinishEvent {
    }

    public static class UpdateData {

        public UpdateData(String lock_name) {
            this.lock_name = lock_name;
        }

        public String lock_name;
    }

    public static class UpdateHead {

        public UpdateHead(String lock_head) {
            this.lock_head = lock_head;
        }

        public String lock_head;
    }

    public static class SignoutEvent{

    }

    public static class ProfileModfiyEvent {
    }
}
