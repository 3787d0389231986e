// A plain stand-in for the StateFun runtime (a Flink cluster): sends one address's messages as the runtime does,
// keeps its state and prints each reply. Arguments: URL NAMESPACE/TYPE ID TYPENAME=PAYLOAD...
import java.net.URI;
import java.net.http.*;
import org.apache.flink.statefun.sdk.reqreply.generated.*;
import org.apache.flink.statefun.sdk.reqreply.generated.FromFunction.PersistedValueMutation.MutationType;
import org.apache.flink.statefun.sdk.shaded.com.google.protobuf.*;

public class StatefunRuntime {
    public static void main(String[] args) throws Exception {
        String[] function = args[1].split("/", 2);
        var batch = ToFunction.InvocationBatchRequest.newBuilder()
                .setTarget(Address.newBuilder().setNamespace(function[0]).setType(function[1]).setId(args[2]));
        for (int i = 3; i < args.length; i++) {
            String[] message = args[i].split("=", 2);
            // Each message goes alone in its batch, whereas the StateFun runtime can batch several
            // messages for one address.
            batch.clearInvocations().addInvocations(ToFunction.Invocation.newBuilder().setArgument(TypedValue.newBuilder()
                    .setTypename(message[0]).setHasValue(true).setValue(ByteString.copyFromUtf8(message[1]))));
            HttpResponse<byte[]> response;
            FromFunction reply;
            do {
                response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(args[0]))
                        .header("Content-Type", "application/octet-stream")
                        .POST(HttpRequest.BodyPublishers.ofByteArray(ToFunction.newBuilder().setInvocation(batch).build().toByteArray()))
                        .build(), HttpResponse.BodyHandlers.ofByteArray());
                // A non-200 reply is read as empty and never retried, whereas the runtime retries
                // failed requests.
                reply = response.statusCode() == 200 ? FromFunction.parseFrom(response.body()) : FromFunction.getDefaultInstance();
                reply.getIncompleteInvocationContext().getMissingValuesList().forEach(missing -> batch.addState(
                        ToFunction.PersistedValue.newBuilder().setStateName(missing.getStateName())));
            } while (reply.hasIncompleteInvocationContext());
            for (var mutation : reply.getInvocationResult().getStateMutationsList()) {
                for (var state : batch.getStateBuilderList()) {
                    if (state.getStateName().equals(mutation.getStateName())) {
                        state.setStateValue(mutation.getMutationType() == MutationType.DELETE ? TypedValue.getDefaultInstance() : mutation.getStateValue());
                    }
                }
            }
            System.out.println(args[i] + ": HTTP " + response.statusCode() + " " + TextFormat.shortDebugString(reply.getInvocationResult()));
        }
    }
}
